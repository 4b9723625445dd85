/*
 * Contract for contract storage: listing by executora with optional fretista and date filters,
 * saving, activating, looking up by id or entity id, and deleting by id.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Contrato;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface ContratoRepository {
    List<Contrato> listarTodos(Long executora, Optional<Long> fretista, Optional<Date> data);

    Contrato salvar(Contrato contrato);

    Contrato ativar(Contrato contrato);

    Contrato buscarPorId(Long id);

    Contrato buscarPorEntidadeId(Long entidadeId);

    void deletarPorId(Long id);

}
