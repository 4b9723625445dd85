/*
 * Exposes PerfilDeAcessoRepository to other services: one method returns every profile through
 * findAll, the other leaves filtering by a perfil string to listarPorPerfil.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.PerfilDeAcesso;
import br.com.vallavia.meb.repository.PerfilDeAcessoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PerfilDeAcessoService {
	
	@Autowired
	private PerfilDeAcessoRepository repository;
	
	public List<PerfilDeAcesso> listarTodos(){
		return repository.findAll();
	}
	
	public List<PerfilDeAcesso> listarPorPerfil(String perfil){
		return repository.listarPorPerfil(perfil);
	}
}
