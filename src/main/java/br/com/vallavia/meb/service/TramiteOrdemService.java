/*
 * Declares the contract for TramiteOrdemServico records: a listing by entity with optional order
 * and date filters, plus save, lookup by id and deletion by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TramiteOrdemServico;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface TramiteOrdemService {
    List<TramiteOrdemServico> listarTodos(Long entidade, Optional<Long> ordem, Optional<Date> data);
    TramiteOrdemServico salvar(TramiteOrdemServico tramite);
    TramiteOrdemServico buscarPorId(Long id);
    void deletarPorId(Long id);

}
