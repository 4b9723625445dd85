/*
 * Stores and reads the items of a service order in meb_ordemservicoitem. The insert, update and
 * delete methods use plain JDBC on connections taken straight from the injected DataSource and
 * report failure through a false return or a log line instead of an exception. The two finders use
 * the JdbcTemplate that initialize registers with JdbcDaoSupport. They join each item with its
 * meb_servico row and map nullable text columns to empty strings and a null quantidade to zero.
 * initialize must have run before getJdbcTemplate is usable.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.OrdemServicoItem;
import br.com.vallavia.meb.model.Servico;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class OrdemServicoItemRepositoryImpl extends JdbcDaoSupport implements OrdemServicoItemRepository {

    public static final Logger logger = LoggerFactory.getLogger(OrdemServicoItemRepositoryImpl.class);

    /**
     * Injected by Spring; initialize passes it to JdbcDaoSupport, and the JDBC methods also take
     * their connections from it directly.
     */
    @Autowired
    DataSource dataSource;

    NamedParameterJdbcTemplate namedJdbcTemplate;

    @PostConstruct
    private void initialize() {
        // Without this call getJdbcTemplate returns null and both finders fail.
        setDataSource(dataSource);
        namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
    }

    /**
     * Returns true once the INSERT has executed, and false when it raises an SQLException. Any
     * other exception, such as a NullPointerException from an item with no servico or entidade, is
     * caught by the outer block and also leaves false.
     */
    @Override
    public Boolean insert(OrdemServicoItem item) {

        Boolean ret = false;

        try (Connection conn = dataSource.getConnection()) {

            // The oid is drawn from the sequence inside the statement, and RETURNING makes execute
            // produce a result set. The new oid is never read back into the item, so the caller
            // cannot learn it from this method.
            String insertStatement = "INSERT INTO meb_ordemservicoitem "
                    + " (oid, ordemservico, servico, oque, quem, volume, peso, observacao, entidade, quantidade) "
                    + " VALUES (nextval('meb_ordemservicoitem_oid_seq'), ?, ?, ?, ?, ?, ?, ?, ?, ?) "
                    + " RETURNING oid;";

            PreparedStatement stmt = conn.prepareStatement(insertStatement);
            // Parameter positions follow the column list after oid, which is filled by nextval.
            // Item 2 and item 8 unwrap the servico and entidade objects to their oids.
            stmt.setObject(1, item.getOrdemServico());
            stmt.setObject(2, item.getServico().getOid());
            stmt.setObject(3, item.getOque());
            stmt.setObject(4, item.getQuem());
            stmt.setObject(5, item.getVolume());
            stmt.setObject(6, item.getPeso());
            stmt.setObject(7, item.getObservacao());
            stmt.setObject(8, item.getEntidade().getOid());
            stmt.setObject(9, item.getQuantidade());

            try {
                stmt.execute();
                ret = true;
                ResultSet res = stmt.getResultSet();
                if (res.next()) {
                    ret = true;
                }
                conn.close();
                stmt.close();
                res.close();
            } catch (SQLException err) {
                ret = false;
                conn.close();
                stmt.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Changes only the descriptive fields of the row whose oid matches; ordemservico, servico and
     * entidade are never rewritten.
     */
    @Override
    public Boolean update(OrdemServicoItem item) {

        Boolean ret = false;

        try {

            Connection conn = dataSource.getConnection();
            String updateStatement = "UPDATE meb_ordemservicoitem "
                    + " SET oque = ?, quem = ?, volume = ? , peso = ? , observacao = ?, quantidade = ? "
                    + " WHERE oid = ? ";

            PreparedStatement stmt = conn.prepareStatement(updateStatement);
            stmt.setObject(1, item.getOque());
            stmt.setObject(2, item.getQuem());
            stmt.setObject(3, item.getVolume());
            stmt.setObject(4, item.getPeso());
            stmt.setObject(5, item.getObservacao());
            stmt.setObject(6, item.getQuantidade());
            stmt.setObject(7, item.getOid());
            try {
                stmt.execute();
                // true means the statement ran, not that a row matched. An oid with no row still
                // returns true.
                ret = true;
                // an UPDATE yields an update count, so there is no result set
                ResultSet res = stmt.getResultSet();
                if (res != null && res.next()) {
                    ret = true;
                }
                conn.close();
                stmt.close();
                if (res != null) {
                    res.close();
                }
            } catch (SQLException err) {
                ret = false;
                conn.close();
                stmt.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * The servico argument is bound to the oid column, not to the servico column. Both it and
     * ordemservico must match, so an item is removed only when its own oid belongs to that order.
     */
    @Override
    public void deletarPorId(Long ordemservico, Long servico) {
        Boolean ret = false;
        String deleteStatement = "DELETE FROM meb_ordemservicoitem "
                + " WHERE oid = ? and ordemservico = ? ";
        try (Connection conn = dataSource.getConnection();
                PreparedStatement stmt = conn.prepareStatement(deleteStatement)) {
            stmt.setObject(1, servico);
            stmt.setObject(2, ordemservico);
            stmt.execute();
            ret = true;
            conn.close();
            stmt.close();
        } catch (Exception err) {
            String errMsg = err.getMessage();
            logger.info("Erro SQL : {}", errMsg);
        }
    }

    /**
     * Never returns null: with no matching row the caller gets a fresh, empty OrdemServicoItem. If
     * several rows match, each row overwrites the fields, so the last row wins.
     */
    @Override
    @Transactional
    public OrdemServicoItem findOneByOS(Long ordemservico, Long servicoId) {

        String sql = "select svi.*, sv.oid as servicoId, sv.titulo as servicoTitulo ";
        sql += " from meb_ordemservicoitem svi, meb_servico as sv ";
        sql += " where svi.servico = sv.oid  ";
        // Both ids are appended as text through toString, so a null argument throws a
        // NullPointerException before any query is sent.
        sql += " and svi.ordemservico = " + ordemservico.toString();
        sql += " and svi.servico = " + servicoId.toString();

        List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);

        OrdemServicoItem item = new OrdemServicoItem();
        for (Map<String, Object> row : rows) {

            item.setOid(Long.valueOf((row.get("oid").toString())));
            item.setOrdemServico(Long.valueOf((row.get("ordemservico").toString())));

            Servico servico = new Servico();
            servico.setOid(Long.valueOf(row.get("servicoId").toString()));
            servico.setTitulo(row.get("servicoTitulo").toString());
            item.setServico(servico);

            // Each optional column falls back on NULL: text fields become "" and quantidade
            // becomes 0, so the item never carries a null from these columns.
            try {
                item.setOque(row.get("oque").toString());
            } catch (Exception err) {
                String oque = "";
                item.setOque(oque);
            }

            try {
                item.setQuem(row.get("quem").toString());
            } catch (Exception err) {
                String quem = "";
                item.setQuem(quem);
            }

            try {
                item.setVolume(row.get("volume").toString());
            } catch (Exception err) {
                String volume = "";
                item.setVolume(volume);
            }

            try {
                item.setPeso(row.get("peso").toString());
            } catch (Exception err) {
                String peso = "";
                item.setPeso(peso);
            }

            try {
                item.setObservacao(row.get("observacao").toString());
            } catch (Exception err) {
                String obs = "";
                item.setObservacao(obs);
            }

            try {
                // A quantidade that is NULL or does not parse as a long both end up as 0.
                item.setQuantidade(Long.parseLong(row.get("quantidade").toString()));
            } catch (Exception err) {
                item.setQuantidade(0L);
            }
        }
        return item;

    }

    /**
     * Returns one item per matching row, or an empty list when the order has none. Items whose
     * servico has no meb_servico row are left out by the join.
     */
    @Override
    @Transactional
    public List<OrdemServicoItem> findListByOS(Long ordemservico) {

        String sql = "select svi.*, sv.oid as servicoId, sv.titulo as servicoTitulo ";
        sql += " from meb_ordemservicoitem svi, meb_servico as sv ";
        sql += " where svi.servico = sv.oid  ";
        sql += " and svi.ordemservico = " + ordemservico.toString();

        List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);

        List<OrdemServicoItem> items = new ArrayList<OrdemServicoItem>();

        for (Map<String, Object> row : rows) {
            OrdemServicoItem item = new OrdemServicoItem();
            item.setOid(Long.valueOf((row.get("oid").toString())));
            item.setOrdemServico(Long.valueOf((row.get("ordemservico").toString())));
            Servico servico = new Servico();
            servico.setOid(Long.valueOf(row.get("servicoId").toString()));
            servico.setTitulo(row.get("servicoTitulo").toString());
            item.setServico(servico);
            try {
                item.setOque(row.get("oque").toString());
            } catch (Exception err) {
                String oque = "";
                item.setOque(oque);
            }

            try {
                item.setQuem(row.get("quem").toString());
            } catch (Exception err) {
                String quem = "";
                item.setQuem(quem);
            }

            try {
                item.setVolume(row.get("volume").toString());
            } catch (Exception err) {
                String volume = "";
                item.setVolume(volume);
            }

            try {
                item.setPeso(row.get("peso").toString());
            } catch (Exception err) {
                String peso = "";
                item.setPeso(peso);
            }

            try {
                item.setObservacao(row.get("observacao").toString());
            } catch (Exception err) {
                String obs = "";
                item.setObservacao(obs);
            }
            try {
                item.setQuantidade(Long.parseLong(row.get("quantidade").toString()));
            } catch (Exception err) {
                item.setQuantidade(0L);
            }

            items.add(item);

        }

        return items;
    }

}
