/*
 * Builds the non-invoiced service-order report for the logged-in user's entity over a date range.
 * Without both dates it returns the empty report view. Otherwise it parses the dates, loads
 * analytic rows from OrdemServicoSaeService, and sums count and values into paid and unpaid totals
 * for the template.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.os.OrdemServicoAnaliticaDto;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.os.OrdemServicoSaeService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/ordemservicoconsultas")
public class OrdemServicoConsultasController {
	
	@Autowired
	OrdemServicoSaeService service;
	
	/**
	 * Runs inside a transaction, presumably so lazily loaded data in the DTOs stays reachable
	 * while the totals are computed.
	 */
	@GetMapping("/nao-faturada")
	@Transactional
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuario, 
			@RequestParam(value="dataIni",required = false) String dataIni,
			@RequestParam(value="dataFim",required = false) String dataFim) {

		ModelAndView mv = new ModelAndView("ordemservico/lista-os-nao-faturada");
		
		LocalDate dataInicial = null;
		LocalDate dataFinal = null;
		
		// Both dates are required. If either is missing or empty, the page renders with no list
		// and no totals, as on first load.
		if(dataIni == null || dataIni.isEmpty() || dataFim == null || dataFim.isEmpty()) {
			return mv;
		}
		
		// Dates must be day/month/four-digit-year. Any other text makes LocalDate.parse throw
		// DateTimeParseException.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		dataInicial = LocalDate.parse(dataIni, formatter);
		dataFinal = LocalDate.parse(dataFim, formatter);
		List<OrdemServicoAnaliticaDto> ordens = service.consultaOrdemServicoAnalitica(usuario.getUsuario().getEntidade().getOid(), dataInicial, dataFinal);
		// The totals start at zero and stay there when the query returns no rows.
		Double valorTotalPeriodo = 0.0;
		Double valorTotalRecebido = 0.0;
		Double valorTotalNaoRecebido = 0.0;
		Long quantidadeTotalPeriodo = 0L;
		
		// Each row adds its value to the period total, and also to the paid total if its invoice
		// status is exactly "PAGA" or to the unpaid total otherwise. For example, rows of 100.0
		// PAGA and 50.0 ABERTA give a period total of 150.0, 100.0 received, 50.0 not received and
		// a count of 2.
		for(int i=0 ; i < ordens.size() ; i++) {
			valorTotalPeriodo += ordens.get(i).getValorTotal();
			if (ordens.get(i).getSituacaoFatura().equals("PAGA") == true) {
				valorTotalRecebido += ordens.get(i).getValorTotal();
			}
			else {
				valorTotalNaoRecebido += ordens.get(i).getValorTotal();
			}
			quantidadeTotalPeriodo++;
		}
	
		mv.addObject("relacaoOs",ordens);
		// The raw input strings are sent back so the filter fields keep what the user typed.
		mv.addObject("dataIni", dataIni);
		mv.addObject("dataFim", dataFim);
		mv.addObject("quantidadeTotalPeriodo", quantidadeTotalPeriodo);
		mv.addObject("valorTotalPeriodo", valorTotalPeriodo);
		mv.addObject("valorTotalRecebido", valorTotalRecebido);
		mv.addObject("valorTotalNaoRecebido", valorTotalNaoRecebido);

		return mv;
			
	}

}
