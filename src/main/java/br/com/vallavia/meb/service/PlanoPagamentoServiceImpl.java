/*
 * Implements PlanoPagamentoService by passing each call to PlanoPagamentoRepository; only salvar
 * adds logic, choosing between update and insert by oid.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.repository.PlanoPagamentoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PlanoPagamentoServiceImpl implements PlanoPagamentoService {

	@Autowired
	private PlanoPagamentoRepository repository;
	
	@Override
	public List<PlanoPagamento> listarTodos(EntidadeJuridica executora) {
		return repository.findAll(executora);
	}

	@Override
	public PlanoPagamento buscarPorId(Long id) {
		return repository.findOne(id);
	}

	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}

	@Override
	public PlanoPagamento salvar(PlanoPagamento plano) {
		// A null oid, or a getOid that throws, becomes 0; afterwards a positive oid such as 7 goes
		// to update and 0 or below goes to insert.
		Long Id  = 0l;	
		try{
			if(plano.getOid() == null){
				plano.setOid(Id);				
			}
		}
		catch(Exception err){
			plano.setOid(Id);
		}
		
		if(plano.getOid() > 0l){
			return  repository.update(plano);
		}
		else{
			return  repository.insert(plano);
		}
	}
}
