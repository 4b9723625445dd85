package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.FretistaService;
import br.com.vallavia.meb.service.JasperService;
import br.com.vallavia.meb.service.PlanoPagamentoService;
import br.com.vallavia.meb.service.os.OrdemServicoSaeService;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

//Sinonimo de classe Controler para relatorio
// será tratada como controler
@Controller
// Todas chamadas passara por relatorio
@RequestMapping("/relatorio")
public class JasperController {

	/**
	 * Report parameters are set on this service through addParams and then read by exportarPDF, so
	 * each report call adds its values before exporting.
	 */
	@Autowired
	private JasperService service;

	@Autowired
	private FretistaService fretistaService;

	@Autowired
	private PlanoPagamentoService planoPagamentoService;

	@Autowired
	private EntidadeJuridicaService entidadeService;

	@Autowired
	private OrdemServicoSaeService ordemServicoSaeService;

	/**
	 * Builds the filter page for the credit movement report. The entity list comes from the
	 * children of the logged-in user's entity.
	 */
	@GetMapping("/relatoriomoviventacaocredito")
	public ModelAndView filtra(@AuthenticationPrincipal UsuarioSistema usuario) {
		// pega os dados do usuario logado
		Usuario usuarioLogado = usuario.getUsuario();
		ModelAndView mv = new ModelAndView("relatorio/filtra-rlt-movimento-credito");
		mv.addObject("entidades", entidadeService.listarEntidadesFilhas(usuarioLogado.getEntidade()));
		return mv;
	}
	
	/**
	 * Builds the filter page for the client service order report. Clients are listed by the
	 * logged-in entity acting as manager.
	 */
	@GetMapping("/ordemservicocliente")
	public ModelAndView relatorioOrdemServicoCliente(@AuthenticationPrincipal UsuarioSistema usuario) {
		// pega os dados do usuario logado
		Usuario usuarioLogado = usuario.getUsuario();
		ModelAndView mv = new ModelAndView("relatorio/rlt-ordem-servico-cliente");
		mv.addObject("entidades", entidadeService.pesquisarEntidadePorGestor(usuarioLogado.getEntidade()));
		return mv;
	}
	
	/**
	 * The motoboy list is limited to fretistas of the logged-in user's entity, looked up by its
	 * oid.
	 */
	@GetMapping("/relatorioosmotoboy")
	public ModelAndView filtraOsMotoboy(@AuthenticationPrincipal UsuarioSistema usuario) {
		ModelAndView mv = new ModelAndView("relatorio/filtra-rlt-os-motoboy");
		mv.addObject("fretistas", fretistaService.listarTodos(usuario.getUsuario().getEntidade().getOid()));
		return mv;
	}
	
	@GetMapping("/relatoriorankingmotoboy")
	public ModelAndView filtraRankingMotoboy(@AuthenticationPrincipal UsuarioSistema usuario) {
		ModelAndView mv = new ModelAndView("relatorio/filtra-rlt-ranking-motoboy");
		mv.addObject("fretistas", fretistaService.listarTodos(usuario.getUsuario().getEntidade().getOid()));
		return mv;
	}
	
	/**
	 * The plans offered in the filter are those of the logged-in user's entity.
	 */
	@GetMapping("/relatorioosporplano")
	public ModelAndView filtraOrdemServicoOsPorPlano(@AuthenticationPrincipal UsuarioSistema usuario) {
		ModelAndView mv = new ModelAndView("relatorio/relatorio-os-por-plano");
		mv.addObject("planos", planoPagamentoService.listarTodos(usuario.getUsuario().getEntidade()));
		return mv;
	}

	// Metodo responsavel para gerar PDF
	// localhost:8080/relatorio/pdf/relatorio01
	// 1° parametro code nome do meu relatorio no caso relatorio01
	@GetMapping("/pdf/{code}")
	public void exibirRelatorio01(@PathVariable("code") String code,
			@RequestParam(name = "dataInicio", required = false) String dataInicio,
			@RequestParam(name = "dataFinal", required = false) String dataFinal,
			@RequestParam(name = "entidade", required = false) Long entidade,
			@RequestParam(name = "nomeEntidade", required = false) String nomeEntidade, HttpServletResponse response)
			throws IOException, SQLException, ParseException {
		// para buscar nossar datas temos que fazer a conversao de String para dateTime
		LocalDate dtInicio = LocalDate.parse(dataInicio, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		// Both dates must arrive as day/month/four-digit year. The start date becomes midnight and
		// the final date becomes 23:59:59, both in the server's default zone, so the whole final
		// day is covered to the second.
		LocalDate dtFinal = LocalDate.parse(dataFinal, DateTimeFormatter.ofPattern("dd/MM/yyyy"));

		// estou parametrizando que o sitema atribua o zero horas data inicial
		Date dtInicio1 = java.util.Date.from(
				LocalDateTime.of(dtInicio, LocalTime.of(0, 0, 0)).atZone(ZoneId.systemDefault()).toInstant());

		// estou atribuindo 23horas e 59min e A DATA FINAL
		Date dtFinal1 = java.util.Date.from(
				LocalDateTime.of(dtFinal, LocalTime.of(23, 59, 59)).atZone(ZoneId.systemDefault()).toInstant());

		// passei para o service os valores de entidade, data inicial e final
		ordemServicoSaeService.valorTotalDebitoMovimentoCredito(entidade, dtInicio, dtFinal);

		// adicionar com o valor
		service.addParams("entidade", entidade);
		// adicionar a string nomeEntidade
		service.addParams("nomeEntidade", nomeEntidade);
		// adicionando a data inicial
		service.addParams("dt_inicial", dtInicio1);
		// adicionando a data final
		service.addParams("dt_final", dtFinal1);

		// Called only after all four parameters are added. code names the report to render and is
		// also reused in the file name below.
		byte[] bytes = service.exportarPDF(code);
		// Definir como ele vai retornar o arquivo para o usuario prencher responde
		// tipo do conteudo
		response.setContentType("application/pdf");
		// definindo que o arquivo retorna em uma pagina e nao ira realizar download
		response.setHeader("Content-disposition", "inline; filename=relatorio-" + code + ".pdf");
		// Vai pegar um array de bytes e vai copiar direto no getOutputStream
		response.getOutputStream().write(bytes);

	}
	
	// Metodo responsavel para gerar PDF do Relatorio OrdemServicoCliente
		@GetMapping("/pdfoscliente/{code}")
		public void relatorioOrdemServicoCliente(@PathVariable("code") String code,
				@RequestParam(name = "dataInicio", required = false) String dataInicio,
				@RequestParam(name = "dataFinal", required = false) String dataFinal,
				@RequestParam(name = "entidade", required = false) Long cliente,
				@RequestParam(name = "nomeEntidade", required = false) String nomeEntidadeLogada, HttpServletResponse response)
				throws IOException, SQLException, ParseException {
			
			//Aqui e parametrizado a data inicial
			LocalDate dtInicio = LocalDate.parse(dataInicio, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
			//Aqui e parametrizada a data final
			LocalDate dtFinal = LocalDate.parse(dataFinal, DateTimeFormatter.ofPattern("dd/MM/yyyy"));

			// estou parametrizando que o sitema atribua o zero horas datainicial
			Date dtInicio1 = java.util.Date.from(
					LocalDateTime.of(dtInicio, LocalTime.of(0, 0, 0)).atZone(ZoneId.systemDefault()).toInstant());

			// estou atribuindo 23horas e 59min horas e A DATA FINAL
			Date dtFinal1 = java.util.Date.from(
					LocalDateTime.of(dtFinal, LocalTime.of(23, 59, 59)).atZone(ZoneId.systemDefault()).toInstant());
			
			// The request parameter "entidade" holds the paying client here, not the logged-in
			// entity.
			EntidadeJuridica clientePagador = entidadeService.buscarPorId(cliente);
			
			
			// The managing entity of that client becomes the executing entity for the report and
			// the check below.
			Long entidadeGestora = clientePagador.getEntidadeGestora().getOid();

			// o cliente precisa pertencer a entidade do usuario logado
			UsuarioSistema usuarioSistema = (UsuarioSistema) SecurityContextHolder.getContext().getAuthentication()
					.getPrincipal();
			// Objects.equals compares the Long values; == would compare references and could fail
			// for equal ids. Two null oids count as equal here.
			if (!Objects.equals(entidadeGestora, usuarioSistema.getUsuario().getEntidade().getOid())) {
				// Returns 403 before any detail query runs, any parameter is added or any PDF byte
				// is written.
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}

			
			//Aqui é parametrizada a entidade Gestora como parte executora, o cliente que 
			//será pesquisado além das datas inicial e final.
			String detalhePlano = ordemServicoSaeService.detalheOrdemServicoPorPlano(
										 entidadeGestora,cliente,dtInicio, dtFinal);
			
			// Both detail texts use the same managing entity, client and plain dates, without the
			// times set above.
			String detalheSituacao = ordemServicoSaeService.detalhamentoOrdemServicoPorSituacao(
														entidadeGestora,cliente,dtInicio, dtFinal);
			
			//Aqui os parametros são enviados para o arquivo .jasper
			//Aonde será gerado a chamada do JasperReport.
			
			service.addParams("entidade_executora", entidadeGestora);
			// These keys differ from the movement report: the final date is dt_fim here, not
			// dt_final, and the client goes in oid_pagador.
			service.addParams("nomeEntidadeLogada", nomeEntidadeLogada);
			service.addParams("oid_pagador", cliente);
			service.addParams("dt_inicial", dtInicio1);
			service.addParams("dt_fim", dtFinal1);
			service.addParams("detalhePorPlano", detalhePlano);
			service.addParams("valorTotalPorSituacao", detalheSituacao);
			
			
			
			
			// The whole PDF is held in memory as one byte array before anything is sent.
			byte[] bytes = service.exportarPDF(code);
			response.setContentType("application/pdf");
			// inline asks the browser to show the PDF instead of downloading it.
			response.setHeader("Content-disposition", "inline; filename=relatorio-" + code + ".pdf");

			response.getOutputStream().write(bytes);

		}

}
