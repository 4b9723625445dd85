/*
 * Serves the dashboard for the logged-in user's entity. The JSON endpoints look up that entity
 * from the authenticated principal and pass its oid to the performance service. They return the
 * resulting list with HTTP 200. Some endpoints also pass the current day, month and year. The
 * remaining endpoints only return the name of a chart template.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.Desempenho;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.DesempenhoService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/dashboard")

public class DashboardController {

	@Autowired
	private EntidadeJuridicaService entidadeService;

	@Autowired
	private DesempenhoService desempenhoService;

	/**
	 * Returns per-day order data for the user's entity. Only the entity oid is passed; any date
	 * range is chosen by the service.
	 */
	@RequestMapping(value = "/osperday_json", method = RequestMethod.GET, produces="application/json")
	public ResponseEntity<List<Desempenho>> dataOSPerDay(@AuthenticationPrincipal UsuarioSistema usuario) {
		Usuario usuarioLogado = usuario.getUsuario();

		EntidadeJuridica entidade = usuarioLogado.getEntidade(); 

		List<Desempenho> desempenhos = desempenhoService.obterOSPorDia(entidade.getOid());

		return new ResponseEntity<>(desempenhos, HttpStatus.OK);
	}

	/**
	 * Monthly ranking for the user's entity; unlike the daily endpoints it sends no date, so the
	 * period is decided by the service.
	 */
	@RequestMapping(value = "/ranking_json", method = RequestMethod.GET, produces="application/json")
	public ResponseEntity<List<Desempenho>> rankingMensal(@AuthenticationPrincipal UsuarioSistema usuario) {

		Usuario usuarioLogado = usuario.getUsuario();

		EntidadeJuridica entidade = usuarioLogado.getEntidade();

		List<Desempenho> desempenhos = desempenhoService.obterRankingMensal(entidade.getOid());

		return new ResponseEntity<>(desempenhos, HttpStatus.OK);
	}

	/**
	 * Daily ranking for the current date, passed to the service as separate year, month and day
	 * values.
	 */
	@RequestMapping(value = "/ranking_diario_json", method = RequestMethod.GET, produces="application/json")
	public ResponseEntity<List<Desempenho>> rankingDiario(@AuthenticationPrincipal UsuarioSistema usuario) {

		Usuario usuarioLogado = usuario.getUsuario();

		EntidadeJuridica entidade = usuarioLogado.getEntidade();

		// Calendar.getInstance uses the JVM's default time zone, so near midnight the date sent
		// depends on where the server runs.
		Calendar now = Calendar.getInstance();

		int dia = now.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at zero, so one is added to pass a calendar month from 1 to 12; in
		// March, MONTH is 2 and mes becomes 3.
		int mes = now.get(Calendar.MONTH) + 1;
		int ano = now.get(Calendar.YEAR);

		List<Desempenho> desempenhos = desempenhoService.obterRankingDiario(entidade.getOid(), ano, mes, dia);

		return new ResponseEntity<>(desempenhos, HttpStatus.OK);
	}

	/**
	 * Same date extraction as the daily ranking, used here for order status counts of the current
	 * day.
	 */
	@RequestMapping(value = "/status_pedidos_json", method = RequestMethod.GET, produces="application/json")
	public ResponseEntity<List<Desempenho>> statusPedidos(@AuthenticationPrincipal UsuarioSistema usuario) {

		Usuario usuarioLogado = usuario.getUsuario();

		EntidadeJuridica entidade = usuarioLogado.getEntidade();

		Calendar now = Calendar.getInstance();

		int dia = now.get(Calendar.DAY_OF_MONTH);
		int mes = now.get(Calendar.MONTH) + 1;
		int ano = now.get(Calendar.YEAR);

		List<Desempenho> desempenhos = desempenhoService.obterStatusPedidos(entidade.getOid(), ano, mes, dia);

		return new ResponseEntity<>(desempenhos, HttpStatus.OK);
	}

	/**
	 * Team status for the current day, built from the same year, month and day values as the
	 * endpoints above.
	 */
	@RequestMapping(value = "/status_equipe_json", method = RequestMethod.GET, produces="application/json")
	public ResponseEntity<List<Desempenho>> statusEquipe(@AuthenticationPrincipal UsuarioSistema usuario) {

		Usuario usuarioLogado = usuario.getUsuario();

		EntidadeJuridica entidade = usuarioLogado.getEntidade();

		Calendar now = Calendar.getInstance();

		int dia = now.get(Calendar.DAY_OF_MONTH);
		int mes = now.get(Calendar.MONTH) + 1;
		int ano = now.get(Calendar.YEAR);

		List<Desempenho> desempenhos = desempenhoService.obterStatusEquipe(entidade.getOid(), ano, mes, dia);

		return new ResponseEntity<>(desempenhos, HttpStatus.OK);
	}

	/**
	 * Per-month order data; like the per-day endpoint, only the entity oid is sent.
	 */
	@RequestMapping(value = "/ospermonth_json", method = RequestMethod.GET, produces="application/json")
	public ResponseEntity<List<Desempenho>> dataOSPerMonth(@AuthenticationPrincipal UsuarioSistema usuario) {
		Usuario usuarioLogado = usuario.getUsuario();

		EntidadeJuridica entidade = usuarioLogado.getEntidade();

		List<Desempenho> desempenhos = desempenhoService.obterOSPorMes(entidade.getOid());

		return new ResponseEntity<>(desempenhos, HttpStatus.OK);
	}

	/**
	 * Returns only the template name. The principal and response parameters take no part in
	 * building the result.
	 */
	@RequestMapping(value = "/rankingmensal", method = RequestMethod.GET)
	public ModelAndView rankingMensalEntregas(@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response)
			throws IOException, SQLException, ParseException {

		ModelAndView mv = new ModelAndView("dashboard/chart_ranking_mensal");

		return mv;
	}

	/**
	 * Template for the daily ranking chart; no model data is added here.
	 */
	@RequestMapping(value = "/rankingdiario", method = RequestMethod.GET)
	public ModelAndView rankingDiarioEntregas(@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response)
			throws IOException, SQLException, ParseException {

		ModelAndView mv = new ModelAndView("dashboard/chart_ranking_diario");

		return mv;
	}

	/**
	 * Template for the team status chart; no model data is added here.
	 */
	@RequestMapping(value = "/statusequipe", method = RequestMethod.GET)
	public ModelAndView statusEquipeEntregas(@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response)
			throws IOException, SQLException, ParseException {

		ModelAndView mv = new ModelAndView("dashboard/chart_status_equipe");

		return mv;
	}

	/**
	 * Template for the orders-per-day chart; no model data is added here.
	 */
	@RequestMapping(value = "/osperday", method = RequestMethod.GET)
	public ModelAndView obterOsPerDay(@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response)
			throws IOException, SQLException, ParseException {

		ModelAndView mv = new ModelAndView("dashboard/chart_os_per_day");

		return mv;
	}

	/**
	 * Template for the orders-per-month chart; no model data is added here.
	 */
	@RequestMapping(value = "/ospermonth", method = RequestMethod.GET)
	public ModelAndView obterOsPerMonth(@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response)
			throws IOException, SQLException, ParseException {

		ModelAndView mv = new ModelAndView("dashboard/chart_os_per_month");

		return mv;
	}

	/**
	 * Template for the monthly workload chart; no model data is added here.
	 */
	@RequestMapping(value = "/monthworkload", method = RequestMethod.GET)
	public ModelAndView obterMonthWorkload(@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response)
			throws IOException, SQLException, ParseException {

		ModelAndView mv = new ModelAndView("dashboard/chart_month_workload");

		return mv;
	}

	/**
	 * Template for the on-time chart; no model data is added here.
	 */
	@RequestMapping(value = "/ontime", method = RequestMethod.GET)
	public ModelAndView obterOntime(@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response)
			throws IOException, SQLException, ParseException {

		ModelAndView mv = new ModelAndView("dashboard/chart_ontime");

		return mv;
	}


}
