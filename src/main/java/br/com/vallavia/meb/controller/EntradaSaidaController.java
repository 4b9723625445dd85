/*
 * Shows one courier's (fretista) entry and exit positions for a given day on a Google Maps page.
 * mostrarMapa renders the filter screen with the couriers under the logged user's entity.
 * obterMapa takes the chosen day and courier and rejects any courier outside that list with 403.
 * It then takes three JavaScript fragments from the services (courier points, base point matrix,
 * entity coordinates) and writes them into a script block. That block defines setMarkers, which
 * draws base markers from the array locais and courier markers from posicoesmotos, each with a
 * click info window.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.LocalizacaoFretistaService;
import br.com.vallavia.meb.service.PontoBaseService;
import br.com.vallavia.meb.service.UsuarioService;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/entradasaida")
public class EntradaSaidaController {

	public static final Logger logger = LoggerFactory.getLogger(EntradaSaidaController.class);
	
	@Autowired
	private LocalizacaoFretistaService localizacaoService;
	
	@Autowired
	private PontoBaseService pontoService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Autowired
	private UsuarioService usuarioService;
	
		
	/**
	 * Entry screen; the fretistas list feeds the selection that is submitted to /mapa together
	 * with a date.
	 */
	@GetMapping
	public ModelAndView mostrarMapa (@AuthenticationPrincipal UsuarioSistema usuario) {

		ModelAndView mv = new ModelAndView("entradasaida/FiltroES");
		
		List<Usuario> fretistas = usuarioService.listarFretistasFilhos(usuario.getUsuario().getEntidade());
		mv.addObject("fretistas", fretistas);
	
		return mv;
	}
	
	/**
	 * Builds the Mapa view, but most of the response is the script printed straight to the
	 * response writer before the view is returned.
	 */
	@RequestMapping(value = "/mapa", method = RequestMethod.GET)
	public ModelAndView obterMapa (
		@RequestParam("data") Date data, 
		@RequestParam("fretista") Long idFretista,
		@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response) 
				throws IOException, SQLException, ParseException  {
				
		ModelAndView mv = new ModelAndView("entradasaida/Mapa");
		
		usuario.getUsuario().getEntidade().getOid();
		
		// Linear scan over the entity's couriers, comparing oids with equals. For example, with
		// couriers 4 and 9, id 9 is allowed and id 12 falls through to the 403.
		boolean fretistaPermitido = false;
		for (Usuario fretista : usuarioService.listarFretistasFilhos(usuario.getUsuario().getEntidade())) {
			if (idFretista.equals(fretista.getOid())) {
				fretistaPermitido = true;
				break;
			}
		}
		if (!fretistaPermitido) {
			// sendError commits the response, and returning null tells Spring there is no view to
			// render.
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}
		
		// The three strings are printed verbatim as JavaScript. The script below reads the
		// variables locais and posicoesmotos, so these fragments must declare them, or setMarkers
		// fails with a reference error.
		String pontos = localizacaoService.obterEntradaSaidaFretista(idFretista, data);
		String locais = pontoService.obterMatrizPontosBase();
		String coordenadaEntidade = entidadeService.obterLocalizacaoEntidade(usuario.getUsuario().getEntidade().getOid());
		
		
		
	      // The script goes into the response body ahead of whatever the returned view renders.
	      PrintWriter out = response.getWriter();
	      
	      out.println("<script type='text/javascript'>");	      
	      out.println(locais);
	      out.println(pontos);
	      out.println(coordenadaEntidade);
	      
	      // setMarkers expects a google.maps.Map and places every marker on it. Its loops read
	      // locais and posicoesmotos at call time, so those arrays must exist by then.
	      out.println(" function setMarkers(map) { ");	      
	         // Adiciona cada um no mapa.
	      
	         //adiciona símbolo padrão de acordo com rendimento
	         
	         out.println(" var imageGreen = { ");
	    	 out.println(" url: 'http://cdn.example/content/images/baseInativa.png', ");
	    	 out.println(" size: new google.maps.Size(48, 48), ");
	    	 out.println(" origin: new google.maps.Point(0, 0), ");
	    	 out.println(" anchor: new google.maps.Point(0, 48) ");
	         out.println(" }; ");
	         out.println(" var imageYellow = { ");
	    	 out.println(" url: 'http://cdn.example/content/images/baseInativa.png', ");
	    	 out.println(" size: new google.maps.Size(48, 48), ");
	    	 out.println(" origin: new google.maps.Point(0, 0), ");
	    	 out.println(" anchor: new google.maps.Point(0, 48) ");
	         out.println(" }; ");
	         out.println(" var imageRed = { ");
	    	 out.println(" url: 'http://cdn.example/content/images/baseInativa.png', ");
	    	 out.println(" size: new google.maps.Size(48, 48), ");
	    	 out.println(" origin: new google.maps.Point(0, 0), ");
	    	 out.println(" anchor: new google.maps.Point(0, 48) ");
	         out.println(" }; ");

	         //adiciona símbolo padrão motoboy
	         out.println(" var imageMotoGreen = { ");
	    	 out.println(" url: 'http://cdn.example/content/images/motoboyGreen.png', ");
	    	 out.println(" size: new google.maps.Size(48, 48), ");
	    	 out.println(" origin: new google.maps.Point(0, 0), ");
	    	 out.println(" anchor: new google.maps.Point(0, 48) ");
	         out.println(" }; ");
	         out.println(" var imageMotoRed = { ");
	    	 out.println(" url: 'http://cdn.example/content/images/motoboyRed.png', ");
	    	 out.println(" size: new google.maps.Size(48, 48), ");
	    	 out.println(" origin: new google.maps.Point(0, 0), ");
	    	 out.println(" anchor: new google.maps.Point(0, 48) ");
	         out.println(" }; ");
	         out.println(" var imageMotoRedPA = { ");
	    	 out.println(" url: 'http://cdn.example/content/images/motoboyRedPA.png', ");
	    	 out.println(" size: new google.maps.Size(48, 48), ");
	    	 out.println(" origin: new google.maps.Point(0, 0), ");
	    	 out.println(" anchor: new google.maps.Point(0, 48) ");
	         out.println(" }; ");
	         out.println(" var imageMotoYellow = { ");
	    	 out.println(" url: 'http://cdn.example/content/images/motoboyYellow.png', ");
	    	 out.println(" size: new google.maps.Size(48, 48), ");
	    	 out.println(" origin: new google.maps.Point(0, 0), ");
	    	 out.println(" anchor: new google.maps.Point(0, 48) ");
	         out.println(" }; ");
	         	         
	         // Polygon in icon pixel coordinates, outlining a region 18 pixels wide and 48 tall
	         // starting at (1, 1).
	         out.println(" var shape = { ");
	    	 out.println(" coords: [1, 1, 1, 48, 18, 48, 18, 1], ");
	    	 out.println(" type: 'poly' ");
	         out.println(" }; ");		
	         // Each entry of locais is read as an array: 0 is the label, 1 and 2 are latitude and
	         // longitude, 3 is the performance value, and 5 to 8 are the counts shown in the info
	         // window. Index 4 is not read.
	         out.println(" for (var i = 0; i < locais.length; i++) { ");
	         out.println(" var bases = locais[i]; ");
	         // Yellow is the default, a performance of 0 or less switches to red, and 2 or more
	         // switches to green. So 1 stays yellow, -1 becomes red and 3 becomes green.
	         out.println(" var image = imageYellow; ");
	         out.println(" var perf = bases[3]; ");
	         out.println(" if (perf <= 0) ");
	         out.println("     image = imageRed; ");
	         out.println(" if (perf >= 2) ");
	         out.println("     image = imageGreen; ");
	         	         
	         out.println(" var marker = new google.maps.Marker({ ");
	         out.println(" position: {lat: bases[1], lng: bases[2]}, ");
	         out.println(" map: map, ");
	         out.println(" icon: image, ");
	         out.println(" label: bases[0], ");	          	        
	         out.println(" draggable: true ");	         
	         out.println(" }); ");
	         
	         
	         
	         // Each base gets its own InfoWindow and HTML content, built by concatenating fixed
	         // markup with the array values.
	         out.println(" var infowindow = new google.maps.InfoWindow(); ");
	         out.println(" var content = '<table>'+ ");
	         out.println(" '<tr>'+ ");
	         out.println(" '<td>'+ ");
	         out.println(" '<h3>PONTO BASE: </h3>'+ ");
	         out.println(" '</td>'+ ");
	         out.println(" '<td>'+ ");
	         out.println(" bases[0] + ");
	         out.println(" '</td>'+ ");
	         out.println(" '</tr>'+ ");
	         out.println(" '</table>' + ");
	         out.println(" '<fieldset> '+ ");
	         out.println(" '<legend>Capacidade Atendimento/Mês</legend> '+ ");
	         out.println(" '<table> '+ ");
	         out.println(" '<tr> '+ ");
	         out.println(" '<td> '+ ");
	         out.println(" '<h3>Ativos: </h3> '+ ");
	         out.println(" '</td> '+ ");
	         out.println(" '<td> '+ ");
	         out.println(" bases[5] + ");
	         out.println(" '</td> '+ ");
	         out.println(" '</tr> '+ ");
	         out.println(" '<tr> '+ ");
	         out.println(" '<td> '+ ");
	         out.println(" '<h3>Entregas: </h3> '+ ");
	         out.println(" '</td> '+ ");
	         out.println(" '<td> '+ ");
	         out.println(" bases[6] + ");
	         out.println(" '</td> '+ ");
	         out.println(" '</tr> '+ ");
	         out.println(" '<tr> '+ ");
	         out.println(" '<td> '+ ");
	         out.println(" '<h3>Férias: </h3> '+ ");
	         out.println(" '</td> '+ ");
	         out.println(" '<td> '+ ");
	         out.println(" bases[7] + ");
	         out.println(" '</td> '+ ");
	         out.println(" '</tr> '+ ");
	         out.println(" '<tr> '+ ");
	         out.println(" '<td> '+ ");
	         out.println(" '<h3>Ocorrências: </h3> '+ ");
	         out.println(" '</td> '+ ");
	         out.println(" '<td> '+ ");
	         out.println(" bases[8] + ");
	         out.println(" '</td> '+ ");
	         out.println(" '</tr> '+ ");
	         out.println(" '</table> '+ ");
	         out.println(" '</fieldset>'; ");
	         
	         // The immediately invoked function copies marker, content and infowindow for this
	         // iteration. Because var is function-scoped in JavaScript, without it every listener
	         // would open the last base's window.
	         out.println(" google.maps.event.addListener(marker,'click', (function(marker,content,infowindow){  ");
	         out.println(" return function() {  ");
	         out.println(" infowindow.setContent(content);  ");
	         out.println(" infowindow.open(map,marker);  ");
	         out.println(" };  ");
	         out.println(" })(marker,content,infowindow));  ");
	         out.println(" } ");
	         
	         // Each entry of posicoesmotos is read as: 0 the courier label, 1 and 2 latitude and
	         // longitude, 3 the date/time, 4 the status code, 5 the type shown in the window.
	         out.println(" for (var i = 0; i < posicoesmotos.length; i++) { ");
	         out.println(" var motos = posicoesmotos[i]; ");
	         // Green is the default. 'R' selects red and 'Y' selects yellow, while a status
	         // matched by none of the tests stays green.
	         out.println(" var image2 = imageMotoGreen; ");
	         out.println(" var statusPosicao = motos[4]; ");
	         out.println(" if (statusPosicao == 'R') ");
	         out.println("     image2 = imageMotoRed; ");
	         out.println(" if (statusPosicao == 'Y') ");
	         out.println("     image2 = imageMotoYellow; ");
	         out.println(" if (statusPosicao == 'RPA') ");
	         out.println("     image2 = imageMotoYellow; ");
	         
	         	         
	         // Courier markers are placed on the same map as the bases; like them they are
	         // draggable and labelled with element 0.
	         out.println(" var marker2 = new google.maps.Marker({ ");
	         out.println(" position: {lat: motos[1], lng: motos[2]}, ");
	         out.println(" map: map, ");
	         out.println(" icon: image2, ");
	         out.println(" label: motos[0], ");	          	        
	         out.println(" draggable: true ");	         
	         out.println(" }); ");
	         
	         out.println(" var infowindow2 = new google.maps.InfoWindow(); ");
	         out.println(" var content2 = '<fieldset> '+ ");
	         out.println(" '<legend>Entrada/Saída Dia</legend> '+ ");
	         out.println(" '<table>'+ ");
	         out.println(" '<tr>'+ ");
	         out.println(" '<td>'+ ");
	         out.println(" '<h5>Fretista: </h5>'+ ");
	         out.println(" '</td>'+ ");
	         out.println(" '<td>'+ ");
	         out.println(" motos[0] + ");
	         out.println(" '</td>'+ ");
	         out.println(" '</tr>'+ ");
	         out.println(" '<tr>'+ ");
	         out.println(" '<td>'+ ");
	         out.println(" '<h5>Data/Hora: </h5>'+ ");
	         out.println(" '</td>'+ ");
	         out.println(" '<td>'+ ");
	         out.println(" motos[3] + ");
	         out.println(" '</td>'+ ");
	         out.println(" '</tr>'+ ");
	         out.println(" '<tr>'+ ");
	         out.println(" '<td>'+ ");
	         out.println(" '<h5>Tipo: </h5>'+ ");
	         out.println(" '</td>'+ ");
	         out.println(" '<td>'+ ");
	         out.println(" motos[5] + ");
	         out.println(" '</td>'+ ");
	         out.println(" '</tr>'+ ");
	         out.println(" '</table>' + ");
	         out.println(" '</fieldset>'; ");
	         
	         
	         // Same per-iteration capture as the base loop, so each courier marker opens its own
	         // window.
	         out.println(" google.maps.event.addListener(marker2,'click', (function(marker2,content2,infowindow2){  ");
	         out.println(" return function() {  ");
	         out.println(" infowindow2.setContent(content2);  ");
	         out.println(" infowindow2.open(map,marker2);  ");
	         out.println(" };  ");
	         out.println(" })(marker2,content2,infowindow2));  ");
	         out.println(" } ");
	         
	         
	         
	         
	         // Closes setMarkers; the script tag is closed right after it.
	         out.println(" }");
		      out.println("</script>");
	    	  
	      return mv;
	}
	

}
