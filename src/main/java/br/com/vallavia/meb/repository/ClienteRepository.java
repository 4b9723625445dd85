/*
 * Spring Data JPA repository for Cliente. A derived query lists all clients by name, and three
 * JPQL queries do case-insensitive prefix searches by name within one EntidadeJuridica, by phone,
 * or by CPF, each ordered by name.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Cliente;
import br.com.vallavia.meb.model.EntidadeJuridica;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ClienteRepository extends JpaRepository<Cliente, Long> {
    List<Cliente> findAllByOrderByNomeAsc();

    /**
     * Both sides are upper-cased and a trailing % is added, so "jo" matches names starting "JO",
     * such as "Joana".
     */
    @Query("select c from Cliente c where UPPER(c.nome) like CONCAT(UPPER(:nome), '%') " +
            "and c.entidade = :entidade order by c.nome")
    List<Cliente> listarPorNomeEEntidade(@Param("nome") String nome, @Param("entidade") EntidadeJuridica entidade);

    /**
     * Filters on phone prefix only, across all entities.
     */
    @Query("select c from Cliente c where UPPER(c.telefone) like CONCAT(UPPER(:telefone), '%') " +
            "order by c.nome")
    List<Cliente> listarPorTelefoneEEntidade(@Param("telefone") String telefone);

    @Query("select c from Cliente c where UPPER(c.cpf) like CONCAT(UPPER(:cpf), '%') " +
            "order by c.nome")
    List<Cliente> listarPorCpfEEntidade(@Param("cpf") String cpf);

}
