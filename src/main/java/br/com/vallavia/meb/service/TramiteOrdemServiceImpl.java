/*
 * Implements TramiteOrdemService as a thin layer over the injected TramiteOrdemRepository. Each
 * method hands its arguments unchanged to the repository method of the same name and returns that
 * method's result.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TramiteOrdemServico;
import br.com.vallavia.meb.repository.TramiteOrdemRepository;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TramiteOrdemServiceImpl implements TramiteOrdemService {

    @Autowired
    private  TramiteOrdemRepository repository;

    @Override
    public List<TramiteOrdemServico> listarTodos(Long entidade, Optional<Long> ordem, Optional<Date> data) {
        // Empty Optionals are passed on as they are, so the repository decides how a missing order
        // or date filter is treated.
        return repository.listarTodos(entidade, ordem, data);
    }

    @Override
    public TramiteOrdemServico salvar(TramiteOrdemServico tramite) {
        return repository.salvar(tramite);
    }

    @Override
    public TramiteOrdemServico buscarPorId(Long id) {
        return repository.buscarPorId(id);
    }

    @Override
    public void deletarPorId(Long id) {
        repository.deletarPorId(id);
    }
}
