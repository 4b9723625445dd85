/*
 * Shows ControleJornada records of the logged-in user's entity in two views: a day-based listing
 * with optional date and name filters, and a monthly detail for one id. Both handlers split dates
 * with Calendar and pass year, month and day as numbers to ControleJornadaService.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.ControleJornada;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.ControleJornadaService;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/controlejornada")
public class ControleJornadaController 
{

	@Autowired
	private ControleJornadaService jornadaService;

	@GetMapping("/consultar")
	public ModelAndView listar( @RequestParam("data") Optional<Date> data, @RequestParam("nome") Optional<String> nome, @AuthenticationPrincipal UsuarioSistema usuarioSistema ) 
	{
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		ModelAndView mv = new ModelAndView("controlejornada/consulta_jornada");

		Long entidade = entidadeLogada.getOid();
		Date dataAtual = new Date();

		Calendar cal = Calendar.getInstance();
		cal.setTime( dataAtual );
		int dia = cal.get(Calendar.DAY_OF_MONTH);
		int mes = cal.get(Calendar.MONTH) + 1;
		int ano = cal.get(Calendar.YEAR);

		// Any exception in this block is ignored, and the day, month and year computed so far are
		// used.
		try
		{
			if( data.isPresent() )
			{
				cal.setTime( data.get() );
				dia = cal.get(Calendar.DAY_OF_MONTH);
				mes = cal.get(Calendar.MONTH) + 1;
				ano = cal.get(Calendar.YEAR);

				mv.addObject("data", data.get() );
			}
			else
			{
				mv.addObject("data", dataAtual );
			}
		}
		catch( Exception e )
		{
			
		}

		mv.addObject("mes", mes );
		mv.addObject("ano", ano );

		List<ControleJornada> jornadas = jornadaService.listarTodos( entidade, nome, ano, mes, dia );
		mv.addObject("jornadas", jornadas);
		// The name filter is sent back, or "" when absent, so the search field keeps its value.
		mv.addObject("nome", nome.orElse(""));
		return mv;
	}	

	@RequestMapping(value = "/detalhar/{id}/{ano}/{mes}", method = RequestMethod.GET)
    public ModelAndView detalhar(@PathVariable("id") Long id, @PathVariable("ano") int ano, @PathVariable("mes") int mes, @AuthenticationPrincipal UsuarioSistema usuarioSistema) 
    {
		ModelAndView mv = new ModelAndView("controlejornada/detalhejornada");
		Usuario usuarioLogado = usuarioSistema.getUsuario();
		EntidadeJuridica entidadeLogada = usuarioLogado.getEntidade();

		try
		{
	        Date data = new Date();
			Calendar cal = Calendar.getInstance();
            cal.set( ano, mes-1, 1 );
            data = cal.getTime();

			mv.addObject("data", data );
		}
		catch( Exception e )
		{

		}
		Long entidade = entidadeLogada.getOid();

		// The path id is passed last to listarDetalhes, after the entity, year and month.
		List<ControleJornada> jornadas = jornadaService.listarDetalhes( entidade, ano, mes, id);
		mv.addObject("jornadas", jornadas);

		// o nome exibido vem do usuário da primeira jornada
		String nome = "";
		// The loop reads only the first element and then breaks; an empty result leaves nome as
		// "".
		for ( Iterator iterator = jornadas.iterator(); iterator.hasNext(); ) 
		{
			ControleJornada jornada = (ControleJornada) iterator.next();

			nome = jornada.getUsuario().getNome();
			break;
		}

		mv.addObject("nome", nome);
		return mv;
    }

}
