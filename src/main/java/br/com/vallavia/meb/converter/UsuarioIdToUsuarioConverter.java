/*
 * Spring Converter that maps a string id to a Usuario through UsuarioService.buscaUsuarioPorId
 * after parsing the id as a Long.
 */
package br.com.vallavia.meb.converter;

import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.service.UsuarioService;

import org.springframework.core.convert.converter.Converter;

public class UsuarioIdToUsuarioConverter implements Converter<String, Usuario>{
	private UsuarioService usuarioService;

	public UsuarioIdToUsuarioConverter(UsuarioService usuarioService) {
		this.usuarioService = usuarioService;
	}

	@Override
	public Usuario convert(String id) {
		try {
			// If this parse fails, including on null input, the catch below returns null rather
			// than propagating the exception.
			Long usuarioId = Long.valueOf(id);
			return this.usuarioService.buscaUsuarioPorId(usuarioId);
		}catch (NumberFormatException e) {
			return null;
		}

	}
}
