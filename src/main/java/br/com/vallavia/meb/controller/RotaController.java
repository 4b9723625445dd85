/*
 * Serves the driver route pages under /rotaFretista: a filter page listing the logged-in entity's
 * drivers, and route pages that write a Google Maps script straight into the response and then
 * return the RotaPercorrida view. Each route builder loads location fixes or orders from the
 * services and turns them into a DirectionsService request with an origin, a destination and
 * non-stopover waypoints. It also emits a callback that draws a polyline and fills the
 * 'directions-panel' element leg by leg. The order route also adds markers from JS fragments the
 * services return. Driver access is checked with fretistaDaEntidade, and textoJs escapes names
 * placed inside JS string literals.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.model.OrdemServicoAcao;
import br.com.vallavia.meb.model.PedidoEntrega;
import br.com.vallavia.meb.model.PosicaoMapa;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.security.UsuarioSistema;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.LocalizacaoFretistaService;
import br.com.vallavia.meb.service.OrdemServicoAcaoService;
import br.com.vallavia.meb.service.PedidoEntregaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.io.IOException;
import java.io.PrintWriter;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;

@Controller
@RequestMapping("/rotaFretista")
public class RotaController {

	/**
	 * Used only in gerarRotaPedido, to log failures of the optional script-fragment lookups before
	 * their fallbacks are used.
	 */
	public static final Logger logger = LoggerFactory.getLogger(RotaController.class);

	/**
	 * Services are field-injected; acaoService is used only by gerarRotaPedido, to fill the acoes
	 * model entry.
	 */
	@Autowired
	private OrdemServicoAcaoService acaoService;
	
	@Autowired
	private LocalizacaoFretistaService localizacaoService;
	
	@Autowired
	private UsuarioService usuarioService;
	
	/**
	 * Supplies the order itself, the orders delivered before it and the locais marker fragment in
	 * gerarRotaPedido.
	 */
	@Autowired
	private PedidoEntregaService pedidoService;
	
	/**
	 * Used to reload the logged-in entity by id so that its access key can build the per-entity
	 * icon file names.
	 */
	@Autowired
	private EntidadeJuridicaService entidadeService;

	// Escapes text for use inside a single-quoted JS string that ends up in innerHTML
	private static String textoJs(String texto) {
		// Null passes through, so a caller that concatenates the result into the script gets the
		// literal text null inside the quotes.
		if (texto == null) {
			return null;
		}
		// HTML escaping runs first, so markup and quote characters become entities; JS escaping
		// then handles what is left, such as backslashes and line breaks. For example, O'Neil
		// becomes O&#39;Neil, which stays inside the single-quoted literal and shows as O'Neil
		// once assigned to innerHTML.
		return JavaScriptUtils.javaScriptEscape(HtmlUtils.htmlEscape(texto));
	}

	// Checks that the driver is one of the logged-in entity's drivers
	private boolean fretistaDaEntidade(UsuarioSistema usuario, Usuario fretista) {
		// A null driver, such as one from an unknown id, returns false before any list is loaded.
		// Otherwise the entity's child drivers are loaded on each call and scanned for a matching
		// oid, so a driver of another entity yields false and the callers answer 403.
		return fretista != null && usuarioService.listarFretistasFilhos(usuario.getUsuario().getEntidade()).stream()
				.anyMatch(f -> Objects.equals(f.getOid(), fretista.getOid()));
	}

	@GetMapping
	public ModelAndView mostrarMapa(@AuthenticationPrincipal UsuarioSistema usuario) {
		// The filter form view; its driver list comes from the same listarFretistasFilhos call the
		// access check uses, so any driver offered here passes fretistaDaEntidade.
		ModelAndView mv = new ModelAndView("rota/FiltroRota");
		List<Usuario> fretistas = usuarioService.listarFretistasFilhos(usuario.getUsuario().getEntidade());
		mv.addObject("fretistas", fretistas);
		return mv;
	}
		

	/**
	 * Handles GET /rotaFretista/rota with data and fretista query parameters. It draws the chosen
	 * driver's route for that day, from the first fix of the day to the last, through up to ten
	 * intermediate fixes.
	 */
	@GetMapping("/rota")
	public ModelAndView obterRota(@RequestParam("data") Date data, @RequestParam("fretista") Long idFretista,
			@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response) throws IOException {
		ModelAndView mv = new ModelAndView("rota/RotaPercorrida");
		Usuario fretista = usuarioService.buscaUsuarioPorId(idFretista);
		// The check runs before getWriter is touched, so sendError can still replace the response.
		// Returning null means no view is rendered on top of the error.
		if (!fretistaDaEntidade(usuario, fretista)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}

		// The first and last fixes of the day give the route's origin and destination. Their
		// timestamps also bound the range query for the intermediate fixes below.
		LocalizacaoFretista primeiraLocalizacaoDoDia = localizacaoService.obterPrimeiraLocalizacaoDoDia(fretista, data);
		LocalizacaoFretista ultimaLocalizacaoDoDia = localizacaoService.obterUltimaLocalizacaoDoDia(fretista, data);

		List<LocalizacaoFretista> localizacoes = localizacaoService.obterTodasAsLocalizacoesDoDia(primeiraLocalizacaoDoDia.getDataHora(), ultimaLocalizacaoDoDia.getDataHora(), fretista);
		
		// The script is written to the response body before the handler returns, so it comes ahead
		// of whatever the returned view renders.
		PrintWriter out = response.getWriter();
		out.println("<script type='text/javascript'>");
		out.println("          function initMap() { ");
		out.println("      var map = new google.maps.Map( ");
		out.println("        document.getElementById('map'), { ");
		// The map starts at a fixed center and zoom. Because preserveViewport is true below, the
		// renderer does not move the view to fit the route.
		out.println("            center: new google.maps.LatLng(-8.055311, -34.907708), ");
		out.println("            zoom: 13, ");
		out.println("            mapTypeId: google.maps.MapTypeId.ROADMAP ");
		out.println("        }); ");
		out.println("      var directionsService = new google.maps.DirectionsService(); ");
		out.println("      var directionsDisplay = new google.maps.DirectionsRenderer({ ");
		out.println("          map: map, ");
		out.println("          preserveViewport: true ");
		out.println("      }); ");
		out.println("      directionsService.route({ ");
		// Coordinates are concatenated with their Java string form, so the script receives plain
		// numeric literals.
		out.println(
				"                     origin: new google.maps.LatLng(" + primeiraLocalizacaoDoDia.getLatitude() + ", " + primeiraLocalizacaoDoDia.getLongitude() + "), ");
		out.println(
				"                     destination: new google.maps.LatLng(" + ultimaLocalizacaoDoDia.getLatitude() + ", " + ultimaLocalizacaoDoDia.getLongitude() + "), ");
		out.println("                     waypoints: [");
		String waypoints = "";
		// Counts appended waypoints; the value is also printed in the panel's Pontos line.
		int points = 0;
		for (LocalizacaoFretista localizacaoFretista : localizacoes) {
			// With stopover false, the points shape the path without splitting it into legs. The
			// result normally has a single leg, so the panel loop below runs once.
			waypoints += "{ stopover: false, ";
			waypoints += "location: new google.maps.LatLng(" + localizacaoFretista.getLatitude() + ", "
					+ localizacaoFretista.getLongitude() + " ) ";
			waypoints += "},";
			// Each entry is appended before this check and the loop breaks once points exceeds 8.
			// With 25 fixes, ten entries are written; with 4 fixes, all four are written and
			// points ends at 4.
			if (points > 8) {
				break;
			}
			points++;
		}
		// Drops the comma after the last entry, so the emitted array literal ends with a closing
		// brace rather than a separator.
		waypoints = waypoints.substring(0, waypoints.length() - 1);
		out.println(waypoints);
		out.println("],");
		out.println("                     travelMode: google.maps.TravelMode.DRIVING ");
		// Runs in the browser when the directions request answers. On OK it renders the route and
		// builds a blue polyline from every step's path; on any other status it shows an alert.
		out.println("                 }, function(response, status) { ");
		out.println("                     if (status === google.maps.DirectionsStatus.OK) { ");
		out.println("                         directionsDisplay.setDirections(response); ");
		out.println("                         var polyline = new google.maps.Polyline({ ");
		out.println("                             path: [], ");
		out.println("                             strokeColor: '#0000FF', ");
		out.println("                             strokeWeight: 3 ");
		out.println("                         }); ");
		out.println("                         var bounds = new google.maps.LatLngBounds(); ");
		out.println("                         var summaryPanel = document.getElementById('directions-panel'); ");
		out.println("                         summaryPanel.innerHTML = ''; ");
		// Only the first route returned is used; its legs drive both the polyline and the summary
		// panel.
		out.println("                         var legs = response.routes[0].legs; ");
		out.println("                         for (i = 0; i < legs.length; i++) { ");
		out.println("                             var steps = legs[i].steps; ");
		out.println("                             for (j = 0; j < steps.length; j++) { ");
		out.println("                                 var nextSegment = steps[j].path; ");
		out.println("                                 for (k = 0; k < nextSegment.length; k++) { ");
		out.println("                                     polyline.getPath().push(nextSegment[k]); ");
		out.println("                                     bounds.extend(nextSegment[k]); ");
		out.println("                                 } ");
		out.println("                             } ");
		out.println("                             var routeSegment = i + 1; ");
		// The driver name goes through textoJs because it lands inside a single-quoted string that
		// ends up in innerHTML.
		out.println("                             summaryPanel.innerHTML += '<b>Fretista: </b>' + '"+ textoJs(fretista.getNome()) + "' + ");
		out.println("                                 '<br>'; ");
		// Shows the last fix's timestamp in its Java toString form, not formatted for display.
		out.println("                             summaryPanel.innerHTML += '<b>Data: </b>' + '"+ ultimaLocalizacaoDoDia.getDataHora().toString() + "' + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Rota Percorrida: </b>' + routeSegment + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Inicio: </b>' + legs[i].start_address + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Termino: </b>' + legs[i].end_address + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Distância: </b>' + legs[i].distance.text + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Pontos: </b>' + "+ String.valueOf(points));
		out.println("                                 '<br>'; ");
		out.println("                         } ");
		// The polyline is attached after all legs are walked, drawn over the route the
		// DirectionsRenderer already shows.
		out.println("                         polyline.setMap(map); ");
		out.println("                     } else { ");
		out.println("                         window.alert('Directions request failed due to ' + status); ");
		out.println("                     } ");
		out.println("                 }); ");
		out.println("             } ");
		out.println(" </script> ");
		return mv;
	}

	/**
	 * Builds the same direction script as obterRota with three differences: every fix of the day
	 * becomes a waypoint, each leg also shows its estimated duration, and the model receives the
	 * driver's fellow drivers. It takes no principal and does no entity check, so the caller must
	 * pass a driver id it has already authorised.
	 */
	public ModelAndView mostraRota(Date data, Long idFretista, HttpServletResponse response)
			throws IOException {
		ModelAndView mv = new ModelAndView("rota/RotaPercorrida");
		Usuario fretista = usuarioService.buscaUsuarioPorId(idFretista);
		// Lists the drivers of the driver's own entity, not of a logged-in user.
		List<Usuario> fretistas = usuarioService.listarFretistasFilhos(fretista.getEntidade());
		mv.addObject("fretistas", fretistas);

		LocalizacaoFretista primeiraLocalizacaoDoDia = localizacaoService.obterPrimeiraLocalizacaoDoDia(fretista, data);

		LocalizacaoFretista ultimaLocalizacaoDoDia = localizacaoService.obterUltimaLocalizacaoDoDia(fretista, data);

		List<LocalizacaoFretista> localizacoes = localizacaoService.obterTodasAsLocalizacoesDoDia(primeiraLocalizacaoDoDia.getDataHora(), ultimaLocalizacaoDoDia.getDataHora(), fretista);
		PrintWriter out = response.getWriter();
		out.println("<script type='text/javascript'>");
		out.println("          function initMap() { ");
		out.println("      var map = new google.maps.Map( ");
		out.println("        document.getElementById('map'), { ");
		out.println("            center: new google.maps.LatLng(-8.055311, -34.907708), ");
		out.println("            zoom: 13, ");
		out.println("            mapTypeId: google.maps.MapTypeId.ROADMAP ");
		out.println("        }); ");
		out.println("      var directionsService = new google.maps.DirectionsService(); ");
		out.println("      var directionsDisplay = new google.maps.DirectionsRenderer({ ");
		out.println("          map: map, ");
		out.println("          preserveViewport: true ");
		out.println("      }); ");
		out.println("      directionsService.route({ ");
		out.println(
				"                     origin: new google.maps.LatLng(" + primeiraLocalizacaoDoDia.getLatitude() + ", " + primeiraLocalizacaoDoDia.getLongitude() + "), ");
		out.println(
				"                     destination: new google.maps.LatLng(" + ultimaLocalizacaoDoDia.getLatitude() + ", " + ultimaLocalizacaoDoDia.getLongitude() + "), ");
		out.println("                     waypoints: [");
		String waypoints = "";
		// Unlike obterRota there is no cap here, so the waypoint count equals the number of fixes
		// in the day's range.
		for (LocalizacaoFretista localizacaoFretista : localizacoes) {
			waypoints += "{ stopover: false, ";
			waypoints += "location: new google.maps.LatLng(" + localizacaoFretista.getLatitude() + ", "
					+ localizacaoFretista.getLongitude() + " ) ";
			waypoints += "},";
		}
		waypoints = waypoints.substring(0, waypoints.length() - 1);
		out.println(waypoints);
		out.println("],");
		out.println("                     travelMode: google.maps.TravelMode.DRIVING ");
		out.println("                 }, function(response, status) { ");
		out.println("                     if (status === google.maps.DirectionsStatus.OK) { ");
		out.println("                         directionsDisplay.setDirections(response); ");
		out.println("                         var polyline = new google.maps.Polyline({ ");
		out.println("                             path: [], ");
		out.println("                             strokeColor: '#0000FF', ");
		out.println("                             strokeWeight: 3 ");
		out.println("                         }); ");
		out.println("                         var bounds = new google.maps.LatLngBounds(); ");
		out.println("                         var summaryPanel = document.getElementById('directions-panel'); ");
		out.println("                         summaryPanel.innerHTML = ''; ");
		out.println("                         var legs = response.routes[0].legs; ");
		out.println("                         for (i = 0; i < legs.length; i++) { ");
		out.println("                             var steps = legs[i].steps; ");
		out.println("                             for (j = 0; j < steps.length; j++) { ");
		out.println("                                 var nextSegment = steps[j].path; ");
		out.println("                                 for (k = 0; k < nextSegment.length; k++) { ");
		out.println("                                     polyline.getPath().push(nextSegment[k]); ");
		out.println("                                     bounds.extend(nextSegment[k]); ");
		out.println("                                 } ");
		out.println("                             } ");
		out.println("                             var routeSegment = i + 1; ");
		out.println("                             summaryPanel.innerHTML += '<b>Rota Percorrida: </b>' + routeSegment + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Inicio: </b>' + legs[i].start_address + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Termino: </b>' + legs[i].end_address + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Distância: </b>' + legs[i].distance.text + ");
		out.println("                                 '<br>'; ");
		// Adds the Directions API's estimated travel time for the leg, a line obterRota does not
		// emit.
		out.println("                             summaryPanel.innerHTML += '<b>Tempo(Est): </b>' + legs[i].duration.text + ");
		out.println("                                 '<br>'; ");
		out.println("                         } ");
		out.println("                         polyline.setMap(map); ");
		out.println("                     } else { ");
		out.println("                         window.alert('Directions request failed due to ' + status); ");
		out.println("                     } ");
		out.println("                 }); ");
		out.println("             } ");
		out.println(" </script> ");
		return mv;
	}

	/**
	 * Handles GET /rotaFretista/rotapedido/{id}. It routes from the driver's last fix on the
	 * order's day to the order's position, through the orders delivered before it, then places
	 * markers for orders and driver positions.
	 */
	@GetMapping("/rotapedido/{id}")
	public ModelAndView gerarRotaPedido(@PathVariable("id") Long pedidoId, 
			@AuthenticationPrincipal UsuarioSistema usuario, HttpServletResponse response)
			throws IOException {
		
		// The entity is reloaded by the principal's entity id; only its access key is read from
		// it, to name the per-entity driver icons.
		Long entidadeId = usuario.getUsuario().getEntidade().getOid();
		EntidadeJuridica entidadeLogada = entidadeService.buscarPorId(entidadeId);

		ModelAndView mv = new ModelAndView("rota/RotaPercorrida");
		
		PedidoEntrega pedido = pedidoService.buscarPorId(pedidoId);
		
		// The driver comes from the order's child order, so the access check covers the driver
		// assigned to this order.
		Usuario fretista = usuarioService.buscaUsuarioPorId(pedido.getOrdemFilha().getFretista().getOid());
		// Like obterRota, this check runs before anything is written, so the 403 can still be
		// sent.
		if (!fretistaDaEntidade(usuario, fretista)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return null;
		}
		
		PosicaoMapa posicaoPedido = localizacaoService.obterLocalizacaoPedidoEntrega(pedidoId);
		
		// The order's date-time is read in the server's default zone, so the day the services
		// match against follows that zone.
		Date data = Date.from(pedido.getData().atZone(
			      ZoneId.systemDefault()).toInstant());

		// The driver's latest known fix of that day is the route origin.
		LocalizacaoFretista ultimaLocalizacaoDoDia = localizacaoService.obterUltimaLocalizacaoDoDia(fretista, data);
		
		// Earlier orders of the same driver and day become pass-through waypoints on the way to
		// this order.
		List<PedidoEntrega> pedidosAnteriores = pedidoService.listarTodosAnteriores(entidadeId, pedidoId, fretista.getOid(), data);
		
		// Fills acoes for the view; if the lookup throws, the model simply has no acoes entry and
		// the page still renders.
		try {
				List<OrdemServicoAcao> acoes = acaoService.listarTodosPorFretistaDia(entidadeId, fretista.getOid(), data);
				mv.addObject("acoes", acoes);
		} catch (Exception e) {
		}

		String pontos="";
		// The service returns a JS fragment that is printed verbatim. The marker loop in
		// setMarkers reads a global posicoesmotos, which only this fragment can declare, since
		// nothing else in the emitted script does.
		try {
			pontos = localizacaoService.obterUltimaPosicaoFretista(entidadeId, fretista.getOid(), data);
		} catch (Exception err) {
			logger.info("Erro {}", err.getMessage());
			pontos = err.getMessage();
		}
		
		String locais="";
		try {
			// Returns a JS fragment declaring locais; if it throws, the fallback declares an empty
			// array, so the order marker loop runs zero times.
			locais = pedidoService.obterPosicaoPedidos(entidadeId, fretista.getOid(), "", data, pedidoId);
		} catch (Exception err) {
			logger.info("Erro {}", err.getMessage());
			locais = "var locais = []";
		}
		
		String coordenadaEntidade="";
		try {
			// Emits a global point object built from the principal's entity coordinates.
			coordenadaEntidade = "var point = {lat: "+usuario.getUsuario().getEntidade().getLatitude()+",lng: "+usuario.getUsuario().getEntidade().getLongitude()+"};";
		} catch (Exception err) {
			logger.info("Erro {}", err.getMessage());
			coordenadaEntidade = err.getMessage();
		}
		
		
		// The fragments are printed first, at the top level of the script, so locais,
		// posicoesmotos, point and markerSize are globals before initMap runs.
		PrintWriter out = response.getWriter();
		out.println("<script type='text/javascript'>");
		out.println(locais);
		out.println(pontos);
		out.println(coordenadaEntidade);
		// Marker icon size in pixels that MarkerLabel.draw uses to place label spans.
		out.println("         var markerSize = { x: 20, y: 40 };  ");
		out.println("          function initMap() { ");
		out.println("      var map = new google.maps.Map( ");
		out.println("        document.getElementById('map'), { ");
		// The map is centred on the order's position; preserveViewport keeps this view instead of
		// fitting the route.
		out.println("            center: new google.maps.LatLng("+posicaoPedido.getLatitude()+","+posicaoPedido.getLongitude()+"), ");
		out.println("            zoom: 13, ");
		out.println("            mapTypeId: google.maps.MapTypeId.ROADMAP ");
		out.println("        }); ");
		out.println("      var directionsService = new google.maps.DirectionsService(); ");
		out.println("      var directionsDisplay = new google.maps.DirectionsRenderer({ ");
		out.println("          map: map, ");
		out.println("          preserveViewport: true ");
		out.println("      }); ");
		out.println("      directionsService.route({ ");
		out.println(
				"                     origin: new google.maps.LatLng(" + ultimaLocalizacaoDoDia.getLatitude() + ", " + ultimaLocalizacaoDoDia.getLongitude() + "), ");
		out.println(
				"                     destination: new google.maps.LatLng(" + posicaoPedido.getLatitude() + ", " + posicaoPedido.getLongitude() + "), ");
		// The waypoints property is emitted only when earlier orders exist. With none, the request
		// goes straight from the last fix to the order.
		if (pedidosAnteriores.size() > 0) {
			String wayScript = "";
			wayScript += "                     waypoints: [";
			String waypoints = "";
			for (PedidoEntrega pedidoAnterior : pedidosAnteriores) {
				waypoints += "{ stopover: false, ";
				waypoints += "location: new google.maps.LatLng(" + pedidoAnterior.getLatitude() + ", "
						+ pedidoAnterior.getLongitude() + " ) ";
				waypoints += "},";
			}
			// After a non-empty loop this removes the comma after the last entry, as in the other
			// builders.
			if (waypoints.contains(",")) {
				waypoints = waypoints.substring(0, waypoints.length() - 1);
			}
			wayScript += waypoints;
			wayScript += "],";
			out.println(wayScript);
		}
		out.println("                     travelMode: google.maps.TravelMode.DRIVING ");
		out.println("                 }, function(response, status) { ");
		out.println("                     if (status === google.maps.DirectionsStatus.OK) { ");
		out.println("                         directionsDisplay.setDirections(response); ");
		out.println("                         var polyline = new google.maps.Polyline({ ");
		out.println("                             path: [], ");
		out.println("                             strokeColor: '#0000FF', ");
		out.println("                             strokeWeight: 3 ");
		out.println("                         }); ");
		out.println("                         var bounds = new google.maps.LatLngBounds(); ");
		out.println("                         var summaryPanel = document.getElementById('directions-panel'); ");
		out.println("                         summaryPanel.innerHTML = ''; ");
		out.println("                         var legs = response.routes[0].legs; ");
		out.println("                         for (i = 0; i < legs.length; i++) { ");
		out.println("                             var steps = legs[i].steps; ");
		out.println("                             for (j = 0; j < steps.length; j++) { ");
		out.println("                                 var nextSegment = steps[j].path; ");
		out.println("                                 for (k = 0; k < nextSegment.length; k++) { ");
		out.println("                                     polyline.getPath().push(nextSegment[k]); ");
		out.println("                                     bounds.extend(nextSegment[k]); ");
		out.println("                                 } ");
		out.println("                             } ");
		out.println("                             var routeSegment = i + 1; ");
		// Order code, client name and driver name head each leg; the two names go through textoJs.
		out.println("                             summaryPanel.innerHTML += '<b>Pedido: </b>' + '"+ pedido.getCodigo() + "' + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Cliente: </b>' + '"+ textoJs(pedido.getNome()) + "' + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Fretista: </b>' + '"+ textoJs(fretista.getNome()) + "' + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Data: </b>' + '"+ ultimaLocalizacaoDoDia.getDataHora().toString() + "' + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Rota Percorrida: </b>' + routeSegment + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Inicio: </b>' + legs[i].start_address + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Termino: </b>' + legs[i].end_address + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Distância: </b>' + legs[i].distance.text + ");
		out.println("                                 '<br>'; ");
		out.println("                             summaryPanel.innerHTML += '<b>Tempo(Est): </b>' + legs[i].duration.text + ");
		out.println("                                 '<br>'; ");
		out.println("                         } ");
		out.println("                         polyline.setMap(map); ");
		out.println("                     } else { ");
		out.println("                         window.alert('Directions request failed due to ' + status); ");
		out.println("                     } ");
		out.println("                 }); ");
		
		// Replaces Marker.prototype.setLabel so that a label set through it becomes a MarkerLabel
		// overlay, a span that follows the marker's position. The override is defined inside
		// initMap after the directions request and before setMarkers, so markers created there see
		// it.
		String mapScript = "";
		mapScript += "     google.maps.Marker.prototype.setLabel = function (label) {  ";
		mapScript += " this.label = new MarkerLabel({  ";
		mapScript += "                     map: this.map,  ";
		mapScript += "                     marker: this,  ";
		mapScript += "                     text: label  ";
		mapScript += "         });  ";
		mapScript += "         this.label.bindTo('position', this, 'position');  ";
		mapScript += "     };  ";
		mapScript += "     var MarkerLabel = function (options) {  ";
		mapScript += "         this.setValues(options);  ";
		mapScript += "         this.span = document.createElement('span');  ";
		mapScript += "         this.span.className = 'map-marker-label';  ";
		mapScript += "     };  ";
		// MarkerLabel extends google.maps.OverlayView through jQuery's $.extend, so the page must
		// have jQuery loaded before initMap runs.
		mapScript += "     MarkerLabel.prototype = $.extend(new google.maps.OverlayView(), {  ";
		mapScript += "         onAdd: function () {  ";
		mapScript += "             this.getPanes().overlayImage.appendChild(this.span);  ";
		mapScript += "             var self = this;  ";
		mapScript += "             this.listeners = [  ";
		// Redraws the span whenever the bound marker position changes, so dragging a marker moves
		// its label too.
		mapScript += "             google.maps.event.addListener(this, 'position_changed', function () { self.draw(); })];  ";
		mapScript += "         },  ";
		mapScript += "         draw: function () {  ";
		mapScript += "             var text = String(this.get('text'));  ";
		mapScript += "             var position = this.getProjection().fromLatLngToDivPixel(this.get('position'));  ";
		mapScript += "              this.span.innerHTML = text;  ";
		// Offsets the span left by half the marker width plus 3px per character, then right by
		// 10px. For x = 300 and a 10-character text: 300 - 10 - 30 + 10 = 270px.
		mapScript += "             this.span.style.left = (position.x - (markerSize.x / 2)) - (text.length * 3) + 10 + 'px';  ";
		// The 40px added cancels markerSize.y, so the span's top is the marker's own pixel y.
		mapScript += "             this.span.style.top = (position.y - markerSize.y + 40) + 'px'; ";
		mapScript += "         } ";
		mapScript += "     }); ";

		out.println(mapScript);
		
		// setMarkers runs at the end of initMap, after the map exists and the label override is
		// installed.
		out.println("      setMarkers(map); ");
		out.println("             } ");
		out.println(" function setMarkers(map) { ");
		// Order icons in three colours, chosen per row by the performance value in the loop below.
		out.println(" var imageGreen = { ");
		out.println(" url: 'http://static.rotas.example/content/images/pedidogreen.png', ");
		out.println(" size: new google.maps.Size(48, 48), ");
		out.println(" origin: new google.maps.Point(0, 0), ");
		out.println(" anchor: new google.maps.Point(0, 48) ");
		out.println(" }; ");
		out.println(" var imageYellow = { ");
		out.println(" url: 'http://static.rotas.example/content/images/pedidoyellow.png', ");
		out.println(" size: new google.maps.Size(48, 48), ");
		out.println(" origin: new google.maps.Point(0, 0), ");
		out.println(" anchor: new google.maps.Point(0, 48) ");
		out.println(" }; ");
		out.println(" var imageRed = { ");
		out.println(" url: 'http://static.rotas.example/content/images/pedidored.png', ");
		out.println(" size: new google.maps.Size(48, 48), ");
		out.println(" origin: new google.maps.Point(0, 0), ");
		out.println(" anchor: new google.maps.Point(0, 48) ");
		out.println(" }; ");
		out.println(" var imageMotoGreen = { ");
		// Driver icon names are the entity's access key followed by a colour suffix, so each
		// entity needs its own green, red and yellow image files.
		String imageClienteGreen = entidadeLogada.getChaveAcesso().toString()+"_green";
		out.println(" url: 'http://static.rotas.example/content/images/"+ imageClienteGreen + ".png', "); 
		out.println(" size: new google.maps.Size(48, 48), ");
		out.println(" origin: new google.maps.Point(0, 0), ");
		// This icon is anchored at mid-height, 24px, while the other icons are anchored at their
		// bottom edge, 48px.
		out.println(" anchor: new google.maps.Point(0, 24) ");
		out.println(" }; ");
		out.println(" var imageMotoRed = { ");
		String imageClienteRed = entidadeLogada.getChaveAcesso().toString()+"_red";
		out.println(" url: 'http://static.rotas.example/content/images/"+ imageClienteRed + ".png', ");
		out.println(" size: new google.maps.Size(48, 48), ");
		out.println(" origin: new google.maps.Point(0, 0), ");
		out.println(" anchor: new google.maps.Point(0, 48) ");
		out.println(" }; ");

		out.println(" var imageMotoRedPA = { ");
		out.println(" url: 'http://static.rotas.example/content/images/motoboyRedPA.png', ");
		out.println(" size: new google.maps.Size(48, 48), ");
		out.println(" origin: new google.maps.Point(0, 0), ");
		out.println(" anchor: new google.maps.Point(0, 48) ");
		out.println(" }; ");

		out.println(" var imageMotoYellow = { ");
		String imageClienteYellow = entidadeLogada.getChaveAcesso().toString()+"_yellow";
		out.println(" url: 'http://static.rotas.example/content/images/"+ imageClienteYellow + ".png', ");
		out.println(" size: new google.maps.Size(48, 48), ");
		out.println(" origin: new google.maps.Point(0, 0), ");
		out.println(" anchor: new google.maps.Point(0, 48) ");
		out.println(" }; ");
		
		out.println(" var shape = { ");
		out.println(" coords: [1, 1, 1, 48, 18, 48, 18, 1], ");
		out.println(" type: 'poly' ");
		out.println(" }; ");
		// Each locais row is read by index: 0 order number, 1 and 2 latitude and longitude, 4
		// performance, 5 client, 6 driver, 7 status, 8 delivery order.
		out.println(" for (var i = 0; i < locais.length; i++) { ");
		out.println(" var bases = locais[i]; ");
		out.println(" var image = imageYellow; ");
		out.println(" var perf = bases[4]; ");
		// A value of 1 or less gives red and above 3 gives green; 2, 3 and anything else leave
		// yellow. For example, 4 is green and 0 is red.
		out.println(" if (perf <= 1) ");
		out.println("     image = imageRed; ");
		out.println(" if (perf > 3) ");
		out.println("     image = imageGreen; ");
		out.println(" var marker = new google.maps.Marker({ ");
		out.println(" position: {lat: bases[1], lng: bases[2]}, ");
		out.println(" map: map, ");
		out.println(" icon: image, ");
		out.println(" label: 'Nrº ' + bases[0] + ' O.E.: '+bases[8], ");
		out.println(" animation: google.maps.Animation.DROP, ");
		out.println(" draggable: true ");
		out.println(" }); ");
		out.println(" var infowindow = new google.maps.InfoWindow(); ");
		out.println(" var content = '<table>'+ ");
		out.println(" '<tr>'+ ");
		out.println(" '<td>'+ ");
		out.println(" '<h5>Pedido: </h5>'+ ");
		out.println(" '</td>'+ ");
		out.println(" '<td>'+ ");
		out.println(" bases[0] + ");
		out.println(" '</td>'+ ");
		out.println(" '</tr>'+ ");
		out.println(" '</table>' + ");
		out.println(" '<fieldset> '+ ");
		out.println(" '<legend>Detalhes Pedido</legend> '+ ");
		out.println(" '<table> '+ ");
		out.println(" '<tr> '+ ");
		out.println(" '<td> '+ ");
		out.println(" '<h5>Cliente: </h5> '+ ");
		out.println(" '</td> '+ ");
		out.println(" '<td> '+ ");
		out.println(" bases[5] + ");
		out.println(" '</td> '+ ");
		out.println(" '</tr> '+ ");
		out.println(" '<tr> '+ ");
		out.println(" '<td> '+ ");
		out.println(" '<h5>Fretista: </h5> '+ ");
		out.println(" '</td> '+ ");
		out.println(" '<td> '+ ");
		out.println(" bases[6] + ");
		out.println(" '</td> '+ ");
		out.println(" '</tr> '+ ");
		out.println(" '<tr> '+ ");
		out.println(" '<td> '+ ");
		out.println(" '<h5>Status: </h5> '+ ");
		out.println(" '</td> '+ ");
		out.println(" '<td> '+ ");
		out.println(" bases[7] + ");
		out.println(" '</td> '+ ");
		out.println(" '</tr> '+ ");
		out.println(" '<tr> '+ ");
		out.println(" '<td> '+ ");
		out.println(" '<h5>Ordem Entrega: </h5> '+ ");
		out.println(" '</td> '+ ");
		out.println(" '<td> '+ ");
		out.println(" bases[8] + ");
		out.println(" '</td> '+ ");
		out.println(" '</tr> '+ ");
		out.println(" '</table> '+ ");
		out.println(" '</fieldset>'; ");
		// The immediately invoked function captures this iteration's marker, content and window.
		// The loop variables are function-scoped var, so without it every click would open the
		// last marker's window.
		out.println(" google.maps.event.addListener(marker,'click', (function(marker,content,infowindow){  ");
		out.println(" return function() {  ");
		out.println(" infowindow.setContent(content);  ");
		out.println(" infowindow.open(map,marker);  ");
		out.println(" };  ");
		out.println(" })(marker,content,infowindow));  ");
		out.println(" } ");
		// Each posicoesmotos row gives 0 the operator label, 1 and 2 latitude and longitude, 3 the
		// last position text, 4 the status code, 7 the driver id used in links, and 8 the battery
		// level.
		out.println(" for (var i = 0; i < posicoesmotos.length; i++) { ");
		out.println(" var motos = posicoesmotos[i]; ");
		out.println(" var image2 = imageMotoGreen; ");
		out.println(" var statusPosicao = motos[4]; ");
		// R selects the red driver icon, and both Y and RPA select the yellow one; any other code
		// keeps green.
		out.println(" if (statusPosicao == 'R') ");
		out.println("     image2 = imageMotoRed; ");
		out.println(" if (statusPosicao == 'Y') ");
		out.println("     image2 = imageMotoYellow; ");
		out.println(" if (statusPosicao == 'RPA') ");
		out.println("     image2 = imageMotoYellow; ");
		out.println(" var marker2 = new google.maps.Marker({ ");
		out.println(" position: {lat: motos[1], lng: motos[2]}, ");
		out.println(" map: map, ");
		out.println(" icon: image2, ");
		out.println(" label: motos[0], ");
		out.println(" animation: google.maps.Animation.DROP, ");
		out.println(" draggable: true ");
		out.println(" }); ");
		out.println(" var infowindow2 = new google.maps.InfoWindow(); ");
		out.println(" var content2 = '<table>'+ ");
		out.println(" '<tr>'+ ");
		out.println(" '<td>'+ ");
		out.println(" '<h5>Operador: </h5>'+ ");
		out.println(" '</td>'+ ");
		out.println(" '<td>'+ ");
		out.println(" motos[0] + ");
		out.println(" '</td>'+ ");
		out.println(" '</tr>'+ ");
		out.println(" '<tr>'+ ");
		out.println(" '<td>'+ ");
		out.println(" '<h5>Última posição: </h5>'+ ");
		out.println(" '</td>'+ ");
		out.println(" '<td>'+ ");
		out.println(" motos[3] + ");
		out.println(" '</td>'+ ");
		out.println(" '</tr>'+ ");
		out.println(" '<tr>'+ ");
		out.println(" '<td>'+ ");
		out.println(" '<h5>Nível Bateria: </h5>'+ ");
		out.println(" '</td>'+ ");
		out.println(" '<td>'+ ");
		out.println(" motos[8] + ");
		out.println(" '</td>'+ ");
		out.println(" '</tr>'+ ");
		out.println(" '<tr>'+ ");
		out.println(" '<td>'+ ");
		out.println(" '<h5>Registrar Ação: </h5>'+ ");
		out.println(" '</td>'+ ");
		out.println(" '<td>'+ ");
		// The leading /.. collapses at the site root, so the link resolves from the root rather
		// than from /rotaFretista. The driver id in motos[7] is appended as the fretista query
		// value.
		String linha = "'<h5><a href=\"/../monitoramento?fretista=' + motos[7] + '\">Clique Aqui</a></h5>' + ";
		out.println(linha);
		out.println(" '</td>'+ ");
		out.println(" '</tr>'+ ");
		out.println(" '</table>' + ");
		out.println(" '<fieldset> '+ ");
		out.println(" '<legend>Produção Dia</legend> '+ ");
		out.println(" '<table> '+ ");
		out.println(" '<tr>'+ ");
		out.println(" '<td>'+ ");
		out.println(" '<h5>Detalhar Produção do Dia: </h5>'+ ");
		out.println(" '</td>'+ ");
		out.println(" '<td>'+ ");
		// Built the same way, with the driver id as the last path segment.
		String linhaDetalhes = "'<h5><a href=\"/../ordemservico/consultar/' + motos[7] + '\">Clique Aqui</a></h5>' + ";
		out.println(linhaDetalhes);
		out.println(" '</td>'+ ");
		out.println(" '</tr>'+ ");
		out.println(" '</table> '+ ");
		out.println(" '</fieldset>'; ");
		// Same per-iteration capture as the order markers, so each driver marker opens its own
		// window.
		out.println(" google.maps.event.addListener(marker2,'click', (function(marker2,content2,infowindow2){  ");
		out.println(" return function() {  ");
		out.println(" infowindow2.setContent(content2);  ");
		out.println(" infowindow2.open(map,marker2);  ");
		out.println(" };  ");
		out.println(" })(marker2,content2,infowindow2));  ");
		out.println(" } ");
		out.println(" }");
		out.println(" </script> ");
		// The view renders after the script already written; its model holds acoes only when that
		// lookup succeeded.
		return mv;
	}

}
