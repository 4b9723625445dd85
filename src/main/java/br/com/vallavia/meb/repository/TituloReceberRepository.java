/*
 * Contract for TituloReceber records: listing for one executora, optionally narrowed by type and
 * by a start and end date, plus insert, update, fetch by id and delete by id.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TituloReceber;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface TituloReceberRepository {

    public List<TituloReceber> listarTodos(Long codigoExecutora, Optional<Long> codigoTipo,  Optional<Date> dataInicio, Optional<Date> dataFim);

    public TituloReceber insert(TituloReceber item);

    public TituloReceber update(TituloReceber item);

    public TituloReceber buscarPorId(Long id);

    public void deletarPorId(Long id);

}
