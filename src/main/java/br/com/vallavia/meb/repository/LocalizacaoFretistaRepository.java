/*
 * Spring Data JPA repository over LocalizacaoFretista. Its JPQL queries return a driver's first or
 * last position on a calendar day, or all positions within a time range.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.model.Usuario;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LocalizacaoFretistaRepository extends JpaRepository<LocalizacaoFretista, Long> {

	/**
	 * The subquery finds the earliest dataHora for the fretista on the given year, month (1 to 12)
	 * and day. The outer query returns the row at that instant only if both coordinates are set;
	 * otherwise the result is null. If two rows share that instant, the single-result method
	 * fails.
	 */
	String primeiraLocalizacaoDoDia = 
			" select l from LocalizacaoFretista l "
			+ " where l.dataHora = (select min(ll.dataHora) from LocalizacaoFretista ll"
			+ " where ll.fretista = :fretista "
			+ " and extract(year from ll.dataHora) = :ano "
			+ " and extract(month from ll.dataHora) = :mes "
			+ " and extract(day from ll.dataHora) = :dia ) "
			+ " and l.fretista = :fretista"
			+ " and l.latitude != null "
			+ " and l.longitude != null ";

	@Query(primeiraLocalizacaoDoDia)
	LocalizacaoFretista obterPrimeiraLocalizacaoDoDia(
			@Param("ano") int ano, @Param("mes") int mes, @Param("dia") int dia, @Param("fretista") Usuario fretista);
	
	/**
	 * Same shape as the first-location query, but max picks the latest position of the day.
	 */
	String ultimaLocalizacaoDoDia = 
			" select l from LocalizacaoFretista l "
			+ " where l.dataHora = (select max(ll.dataHora) from LocalizacaoFretista ll"
			+ " where ll.fretista = :fretista "
			+ " and extract(year from ll.dataHora) = :ano "
			+ " and extract(month from ll.dataHora) = :mes "
			+ " and extract(day from ll.dataHora) = :dia ) "
			+ " and l.fretista = :fretista "
			+ " and l.latitude != null "
			+ " and l.longitude != null ";

	@Query(ultimaLocalizacaoDoDia)
	LocalizacaoFretista obterUltimaLocalizacaoDoDia(
			@Param("ano") int ano, @Param("mes") int mes, @Param("dia") int dia, @Param("fretista") Usuario fretista);
	
	/**
	 * BETWEEN includes both ends and the results come oldest first. Unlike the day queries, rows
	 * without coordinates are kept.
	 */
	@Query("select l from LocalizacaoFretista l where l.dataHora BETWEEN :ini and :fim and l.fretista = :fretista order by l.dataHora")
	List<LocalizacaoFretista> obterLocalizacoesPorPeriodo(@Param("ini") LocalDateTime ini, @Param("fim") LocalDateTime fim, @Param("fretista") Usuario fretista);
	
}
