package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.MonitoramentoEntrega;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.MonitoramentoEntregaService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

//Sinonimo de classe Controler
//será tratada como controler
@Controller
//Todas chamadas passará por monitoramentoentrega
@RequestMapping("/monitoramentoentrega")
public class MonitoramentoEntregaController {
	
	@Autowired
	private MonitoramentoEntregaService entregaService;
	
	@GetMapping("/consultar")
	//localhost:8080/monitoramentoentrega/consultar
	public ModelAndView listar(@AuthenticationPrincipal UsuarioSistema usuarioSistema) {
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();
		ModelAndView mv = new ModelAndView("monitoramentoentrega/consulta_entrega");
		//usuario logado sua entidade
		Long entidade = entidadeLogada.getOid();
		// utilizamos para determinar dia mes e ano
		// da classe date
		Date data = new Date();
		// Calendar.getInstance uses the server's default zone, so "today" is the server's date.
		// Field 5 is DAY_OF_MONTH, and MONTH is zero-based, so March gives 2 and then 3.
		Calendar cal = Calendar.getInstance();
		// Define a data atual no calendario
		cal.setTime(data);
		// guardo no dia o dia
		// no caso utilizei o get para capturar o valor correto
		// 5 = campo de dia cal esta definindo data
		int dia = cal.get(5);
		// janeiro é o mês 0
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);
		
		//Recupero as entregas do dia do banco de dados
		List<MonitoramentoEntrega> entregas = entregaService.listarTodos(entidade,ano,mes, dia);
		
        // The list holds only deliveries of the logged-in entity for today's day, month and year.
        mv.addObject("entregas",entregas);
        return mv;
    }

}
