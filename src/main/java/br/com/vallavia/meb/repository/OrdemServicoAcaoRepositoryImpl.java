/*
 * Reads the action records of service orders from the database and turns each row into an
 * OrdemServicoAcao. Each row carries its fretista user (Usuario) and its action type
 * (SituacaoOrdemServico), plus a display colour chosen from the action type. The three query
 * methods share one join of meb_ordemservico_acao, meb_usuario and meb_tipo_acao, always limited
 * by the user's entidade. They differ only in the extra filter: a calendar day, one service order,
 * or one fretista on one day (which also fetches a pedido code). Failures are logged and rethrown.
 * Calls depend on initialize having run first.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.OrdemServicoAcao;
import br.com.vallavia.meb.model.SituacaoOrdemServico;
import br.com.vallavia.meb.model.Usuario;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class OrdemServicoAcaoRepositoryImpl extends JdbcDaoSupport implements OrdemServicoAcaoRepository {

    /**
     * Shared by every instance; written to only in the catch blocks, just before an exception is
     * rethrown.
     */
    public static final Logger logger = LoggerFactory.getLogger(OrdemServicoAcaoRepositoryImpl.class);

    @Autowired
    DataSource dataSource;

    /**
     * Stays null until initialize runs, and every query method here dereferences it. Build the
     * repository through Spring, not with new, or each query fails with a NullPointerException.
     */
    NamedParameterJdbcTemplate namedJdbcTemplate;

    @PostConstruct
    private void initialize() {
        // Hands the same pool to JdbcDaoSupport so getJdbcTemplate works for subclasses or
        // callers. The queries in this class go only through namedJdbcTemplate.
        setDataSource(dataSource);
        namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
    }

    @Override
    public List<OrdemServicoAcao> listarTodos(Long entidade, Date data) {

        // The day is split out in the JVM default time zone. A Date on the 5th of March gives
        // dia=5 and mes=2+1=3, because Calendar.MONTH counts from zero; dropping the +1 would
        // match the previous month.
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        int dia = cal.get(Calendar.DAY_OF_MONTH);
        int mes = cal.get(Calendar.MONTH) + 1;
        int ano = cal.get(Calendar.YEAR);

        // The join conditions appear further down in the WHERE clause. An action whose fretista or
        // tipoacao has no matching row is silently left out of the result.
        String sql = "\tselect ac.oid, ac.fretista, ac.ordemservico, ac.tipoacao, ac.km, ac. temperatura, ac.datahora, ac.cliente, ac.nomearquivo, ";
        sql += "   fre.nome, fre.matricula, fre.telefone, tac.titulo as tipoAcaoTitulo ";
        sql += "   from meb_ordemservico_acao ac, meb_usuario fre, meb_tipo_acao tac ";
        sql += "   where ac.fretista = fre.oid ";
        // The entidade filter is applied through the fretista's user row; the action row itself is
        // not checked for an entidade.
        sql += "   and fre.entidade = :entidade  ";
        sql += "   and ac.tipoacao = tac.oid  ";
        // The three extract comparisons together select a single calendar day of datahora as the
        // database stores it, whatever the time of day.
        sql += "   and extract(year from ac.datahora) = :ano ";
        sql += "   and extract(month from ac.datahora) = :mes ";
        sql += "   and extract(day from ac.datahora) = :dia ";
        // Groups the actions of each service order together and lists each group newest first.
        sql += "   order by ac.ordemservico, ac.datahora desc ";

        List<OrdemServicoAcao> result = new ArrayList<OrdemServicoAcao>();
        try {
            // Values are bound as named parameters, so the SQL text never contains the caller's
            // values.
            List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("entidade", entidade).addValue("ano", ano).addValue("mes", mes).addValue("dia", dia));
            // Accepts datahora text like 14:30:05 with or without a fraction of up to nine digits.
            // For example, 14:30:05.5 parses to 500 milliseconds, and the trailing .0 that
            // timestamp values often print is also accepted.
            DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm:ss").appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter();
            for (Map<String, Object> row : rows) {
                OrdemServicoAcao item = new OrdemServicoAcao();

                // Columns read without a guard are treated as mandatory. A NULL in any of them
                // throws a NullPointerException at toString, which the outer catch logs and
                // rethrows, so the caller gets no list at all.
                Long oid = Long.valueOf((row.get("oid").toString()));
                item.setOid(oid);

                Long km = Long.valueOf((row.get("km").toString()));
                item.setKm(km);

                Usuario fretista = new Usuario();
                Long usuarioId = Long.valueOf((row.get("fretista").toString()));
                fretista.setOid(usuarioId);
                String usuarioNome = ((row.get("nome").toString()));
                fretista.setNome(usuarioNome);
                // matricula goes through Integer.valueOf, so a stored value beyond the int range
                // throws NumberFormatException and aborts the whole listing.
                int matricula = Integer.valueOf((row.get("matricula").toString()));
                fretista.setMatricula(matricula);
                String telefone = ((row.get("telefone").toString()));
                fretista.setTelefone(telefone);
                item.setFretista(fretista);

                Long ordemservico = Long.valueOf((row.get("ordemservico").toString()));
                item.setOrdemservico(ordemservico);

                String strDateTimeLogin = (row.get("datahora").toString());
                LocalDateTime datahora = LocalDateTime.parse(strDateTimeLogin, formatter);
                item.setDatahora(datahora);

                SituacaoOrdemServico status = new SituacaoOrdemServico();
                Long tipoOid = Long.valueOf((row.get("tipoacao").toString()));
                status.setOid(tipoOid);
                String tipoTitulo = (row.get("tipoAcaoTitulo").toString());
                status.setTitulo(tipoTitulo);
                item.setTipoAcao(status);

                String cliente = (row.get("cliente").toString());
                item.setCliente(cliente);

                // Only tipoacao oids 1 to 7 get a fixed hex colour; any other oid keeps "red". For
                // example, tipoacao 3 yields "#c7d44b". The same table is repeated in the other
                // two methods, so a change must be made in all three.
                String cor = "red";
                switch (status.getOid().intValue()) {
                    case 1:
                        cor = "#fa9b99";
                        break;
                    case 2:
                        cor = "#fff486";
                        break;
                    case 3:
                        cor = "#c7d44b";
                        break;
                    case 4:
                        cor = "#a3c9f8";
                        break;
                    case 5:
                        cor = "#c2c9f7";
                        break;
                    case 6:
                        cor = "#4af79c";
                        break;
                    case 7:
                        cor = "#73ba37";
                        break;
                }
                item.setCor(cor);

                // A NULL nomearquivo makes toString throw; the catch keeps the empty string, so
                // the item always gets a non-null arquivo.
                String arquivo = "";
                try {
                    arquivo = (row.get("nomearquivo").toString());
                } catch (Exception err) {
                }
                item.setArquivo(arquivo);

                // A NULL or non-numeric temperatura is skipped without error. setTemperatura is
                // then never called and the item keeps its default value.
                try {
                    Double temperatura = Double.valueOf((row.get("temperatura").toString()));
                    item.setTemperatura(temperatura);
                } catch (Exception err) {
                }

                result.add(item);
            }
        } catch (Exception err) {
            String errMsg = err.getMessage();
            logger.error("Erro geral : {}", errMsg, err);
            // Rethrowing a variable caught as Exception compiles without a throws clause because
            // the try block can only raise unchecked exceptions.
            throw err;
        }

        return result;
    }

    /**
     * Same mapping as listarTodos, but filtered by one service order instead of a day. Actions of
     * every date are returned, still limited to the entidade.
     */
    @Override
    public List<OrdemServicoAcao> listarTodosPorOS(Long entidade, Long ordemservicoId) {

        String sql = "\tselect ac.oid, ac.fretista, ac.ordemservico, ac.tipoacao, ac.km, ac. temperatura, ac.datahora, ac.cliente, ac.nomearquivo, ";
        sql += "   fre.nome, fre.matricula, fre.telefone, tac.titulo as tipoAcaoTitulo ";
        sql += "   from meb_ordemservico_acao ac, meb_usuario fre, meb_tipo_acao tac ";
        sql += "   where ac.fretista = fre.oid ";
        sql += "   and fre.entidade = :entidade  ";
        sql += "   and ac.tipoacao = tac.oid  ";
        sql += "   and ac.ordemservico = :ordemservico ";
        sql += "   order by ac.ordemservico, ac.datahora desc ";

        List<OrdemServicoAcao> result = new ArrayList<OrdemServicoAcao>();
        try {
            // An empty list comes back when the order has no actions or its fretista belongs to
            // another entidade.
            List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("entidade", entidade).addValue("ordemservico", ordemservicoId));
            DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm:ss").appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter();
            for (Map<String, Object> row : rows) {
                OrdemServicoAcao item = new OrdemServicoAcao();

                Long oid = Long.valueOf((row.get("oid").toString()));
                item.setOid(oid);

                Long km = Long.valueOf((row.get("km").toString()));
                item.setKm(km);

                Usuario fretista = new Usuario();
                Long usuarioId = Long.valueOf((row.get("fretista").toString()));
                fretista.setOid(usuarioId);
                String usuarioNome = ((row.get("nome").toString()));
                fretista.setNome(usuarioNome);
                int matricula = Integer.valueOf((row.get("matricula").toString()));
                fretista.setMatricula(matricula);
                String telefone = ((row.get("telefone").toString()));
                fretista.setTelefone(telefone);
                item.setFretista(fretista);

                Long ordemservico = Long.valueOf((row.get("ordemservico").toString()));
                item.setOrdemservico(ordemservico);

                String strDateTimeLogin = (row.get("datahora").toString());
                LocalDateTime datahora = LocalDateTime.parse(strDateTimeLogin, formatter);
                item.setDatahora(datahora);

                SituacaoOrdemServico status = new SituacaoOrdemServico();
                Long tipoOid = Long.valueOf((row.get("tipoacao").toString()));
                status.setOid(tipoOid);
                String tipoTitulo = (row.get("tipoAcaoTitulo").toString());
                status.setTitulo(tipoTitulo);
                item.setTipoAcao(status);

                String cliente = (row.get("cliente").toString());
                item.setCliente(cliente);

                String cor = "red";
                switch (status.getOid().intValue()) {
                    case 1:
                        cor = "#fa9b99";
                        break;
                    case 2:
                        cor = "#fff486";
                        break;
                    case 3:
                        cor = "#c7d44b";
                        break;
                    case 4:
                        cor = "#a3c9f8";
                        break;
                    case 5:
                        cor = "#c2c9f7";
                        break;
                    case 6:
                        cor = "#4af79c";
                        break;
                    case 7:
                        cor = "#73ba37";
                        break;
                }
                item.setCor(cor);

                String arquivo = "";
                try {
                    arquivo = (row.get("nomearquivo").toString());
                } catch (Exception err) {
                }
                item.setArquivo(arquivo);

                try {
                    Double temperatura = Double.valueOf((row.get("temperatura").toString()));
                    item.setTemperatura(temperatura);
                } catch (Exception err) {
                }

                result.add(item);
            }
        } catch (Exception err) {
            String errMsg = err.getMessage();
            logger.error("Erro geral : {}", errMsg, err);
            throw err;
        }

        return result;
    }

    /**
     * Combines the day split of listarTodos with a filter on one fretista, and adds the pedido
     * code of the related delivery to each row.
     */
    @Override
    public List<OrdemServicoAcao> listarTodosPorFretistaDia(Long entidade, Long fretistaId, Date data) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        int dia = cal.get(Calendar.DAY_OF_MONTH);
        int mes = cal.get(Calendar.MONTH) + 1;
        int ano = cal.get(Calendar.YEAR);

        String sql = "\tselect ac.oid, ac.fretista, ac.ordemservico, ac.tipoacao, ac.km, ac.temperatura, ac.datahora, ac.cliente, ac.nomearquivo, ";
        sql += "   fre.nome, fre.matricula, fre.telefone, tac.titulo as tipoAcaoTitulo, ";
        // The scalar subquery finds a meb_pedidoentrega either attached to the order directly or
        // to a meb_ordemservico whose numeroos equals the action's ordemservico. It must yield at
        // most one row; more makes the database reject the whole query, and none yields NULL.
        sql += "   ( select codigo from meb_pedidoentrega as pe where ( (pe.ordemservico = ac.ordemservico) or   ";
        sql += "   \t\t\t\t\t\t\t\t\t\t\t\t\t    (pe.ordemservico in (select oid from meb_ordemservico where numeroos = ac.ordemservico) ) ) ) as pedido  ";
        sql += "   from meb_ordemservico_acao ac, meb_usuario fre, meb_tipo_acao tac ";
        sql += "   where ac.fretista = fre.oid ";
        sql += "   and fre.entidade = :entidade  ";
        // Both fretista and entidade must match, so a fretista id from another entidade returns an
        // empty list.
        sql += "   and fre.oid = :fretista  ";
        sql += "   and ac.tipoacao = tac.oid  ";
        sql += "   and extract(year from ac.datahora) = :ano ";
        sql += "   and extract(month from ac.datahora) = :mes ";
        sql += "   and extract(day from ac.datahora) = :dia ";
        sql += "   order by ac.ordemservico, ac.datahora desc ";

        List<OrdemServicoAcao> result = new ArrayList<OrdemServicoAcao>();
        try {
            List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(sql, new MapSqlParameterSource("entidade", entidade).addValue("ano", ano).addValue("mes", mes).addValue("dia", dia).addValue("fretista", fretistaId));
            DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm:ss").appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter();
            for (Map<String, Object> row : rows) {
                OrdemServicoAcao item = new OrdemServicoAcao();

                Long oid = Long.valueOf((row.get("oid").toString()));
                item.setOid(oid);

                Long km = Long.valueOf((row.get("km").toString()));
                item.setKm(km);

                Usuario fretista = new Usuario();
                Long usuarioId = Long.valueOf((row.get("fretista").toString()));
                fretista.setOid(usuarioId);
                String usuarioNome = ((row.get("nome").toString()));
                fretista.setNome(usuarioNome);
                int matricula = Integer.valueOf((row.get("matricula").toString()));
                fretista.setMatricula(matricula);
                String telefone = ((row.get("telefone").toString()));
                fretista.setTelefone(telefone);
                item.setFretista(fretista);

                Long ordemservico = Long.valueOf((row.get("ordemservico").toString()));
                item.setOrdemservico(ordemservico);

                // setPedido runs only when the subquery found a code. On NULL the toString throws
                // first, so the "N/A" local is never handed to the item and it keeps its default
                // pedido.
                String pedido = "N/A";
                try {
                    pedido = (row.get("pedido").toString());
                    item.setPedido(pedido);
                } catch (Exception err) {
                }

                String strDateTimeLogin = (row.get("datahora").toString());
                LocalDateTime datahora = LocalDateTime.parse(strDateTimeLogin, formatter);
                item.setDatahora(datahora);

                SituacaoOrdemServico status = new SituacaoOrdemServico();
                Long tipoOid = Long.valueOf((row.get("tipoacao").toString()));
                status.setOid(tipoOid);
                String tipoTitulo = (row.get("tipoAcaoTitulo").toString());
                status.setTitulo(tipoTitulo);
                item.setTipoAcao(status);

                String cliente = (row.get("cliente").toString());
                item.setCliente(cliente);

                String cor = "red";
                switch (status.getOid().intValue()) {
                    case 1:
                        cor = "#fa9b99";
                        break;
                    case 2:
                        cor = "#fff486";
                        break;
                    case 3:
                        cor = "#c7d44b";
                        break;
                    case 4:
                        cor = "#a3c9f8";
                        break;
                    case 5:
                        cor = "#c2c9f7";
                        break;
                    case 6:
                        cor = "#4af79c";
                        break;
                    case 7:
                        cor = "#73ba37";
                        break;
                }
                item.setCor(cor);

                String arquivo = "";
                try {
                    arquivo = (row.get("nomearquivo").toString());
                } catch (Exception err) {
                }
                item.setArquivo(arquivo);

                try {
                    Double temperatura = Double.valueOf((row.get("temperatura").toString()));
                    item.setTemperatura(temperatura);
                } catch (Exception err) {
                }

                result.add(item);
            }
        } catch (Exception err) {
            String errMsg = err.getMessage();
            logger.error("Erro geral : {}", errMsg, err);
            throw err;
        }

        return result;
    }

}
