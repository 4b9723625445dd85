/*
 * Exposes a JSON endpoint under /api/localizacoes: GET returns every location the service lists,
 * and POST reads one location from the request body and hands it to the service to save.
 */
package br.com.vallavia.meb.api;

import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.service.LocalizacaoFretistaService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/localizacoes")
public class LocalizacaoFretistaResource {
	
	@Autowired
	private LocalizacaoFretistaService resource;
	
	@GetMapping
	public List<LocalizacaoFretista> listar() {
		return resource.listarTodas();
	}
	
	/**
	 * Returns no body, so a successful save answers with status 200 and nothing else.
	 */
	@PostMapping
	public void salvar(@RequestBody LocalizacaoFretista localizacao) {
		resource.salvar(localizacao);
	}
	
}
