/*
 * Stores and reads checklist records in meb_checklist over JDBC. insert and update write through
 * raw connections from the injected DataSource, then re-read the row with buscarPorId. buscarPorId
 * and listarTodos use the JdbcTemplate prepared by initialize and the shared SELECT, and preencher
 * turns each result row into a CheckList. deletar removes a row by oid and reports whether the
 * statement ran.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.CheckList;
import br.com.vallavia.meb.model.ItemCheckList;
import br.com.vallavia.meb.model.Usuario;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class CheckListRepositoryImpl extends JdbcDaoSupport implements CheckListRepository {
    @Autowired
    DataSource dataSource;

    // As colunas do checklist, com o nome do fretista e o título do item
    private static final String SELECT = " select td.*, u.nome as nomefretista, i.titulo as tituloitem "
            + " from meb_checklist as td "
            + " left join meb_usuario as u on u.oid = td.fretista "
            + " left join meb_itemchecklist as i on i.oid = td.item ";

    /**
     * Runs after injection and hands the DataSource to JdbcDaoSupport, so getJdbcTemplate() is
     * usable by listarTodos and buscarPorId. Without it those calls would have no template.
     */
    @PostConstruct
    private void initialize(){
        setDataSource(dataSource);
    }

    @Override
    public CheckList insert(CheckList checklist) {
        // If no oid comes back, retId stays 0 and buscarPorId(0L) returns a CheckList with no
        // fields set.
        Long retId = 0L;
        Connection conn = null;
        try {
            conn = dataSource.getConnection();
            // The database generates the oid from its sequence, and RETURNING hands it back as a
            // result set, which is read below.
            String insertStatement = "" +
                    "INSERT INTO meb_checklist " +
                    "(oid, data, fretista, item, informado, aprovado, observacao, arquivo, executora) " +
                    "	VALUES " +
                    "(nextval('meb_checklist_oid_seq'), ?, ?, ?, ?, ?, ?, ?, ?)     RETURNING oid;";

            PreparedStatement stmt = conn.prepareStatement(insertStatement);
            // Timestamp.valueOf throws NullPointerException on a null date, as do null fretista or
            // item below. Any of these becomes the RuntimeException thrown at the catch.
            Timestamp ts= Timestamp.valueOf(checklist.getDataRegistro());
            stmt.setObject(1, ts);
            stmt.setObject(2, checklist.getFretista().getOid());
            stmt.setObject(3, checklist.getItem().getOid());
            stmt.setObject(4, checklist.getInformado());
            stmt.setObject(5, checklist.getAprovado());
            stmt.setObject(6, checklist.getObservacao());
            stmt.setObject(7, checklist.getArquivo());
            stmt.setObject(8, checklist.getExecutora());

            try {
                stmt.execute();
            } catch (SQLException sqlErr){
                throw sqlErr;
            }
            ResultSet res  = stmt.getResultSet();
            if (res.next()){
                Integer oid = res.getInt(1);
                retId = oid.longValue();
            }
            conn.close();
            stmt.close();
            res.close();
        } catch (Exception e){
            // Every failure, including the SQLException rethrown above, leaves as an unchecked
            // exception, so insert never returns a partial result.
            throw new RuntimeException(e);
        } finally {
            try{
                conn.close();
            } catch (Exception e){}
        }

        // Returns the row as re-read, so fretista name and item title come from the joins rather
        // than from the argument.
        return buscarPorId(retId);
    }

    @Override
    public CheckList update(CheckList checklist) {
        Long retId = 0L;
        Connection conn = null;
        try {
           conn = dataSource.getConnection();
            // Only informado and observacao change; every other column keeps its stored value.
            String updateStatement = "" +
                    " UPDATE meb_checklist " +
                    " SET informado = ?, observacao = ? " +
                    "WHERE oid = " + checklist.getOid();

            PreparedStatement stmt = conn.prepareStatement(updateStatement);
            stmt.setObject(1, checklist.getInformado());
            stmt.setObject(2, checklist.getObservacao());

            try {
                stmt.execute();
                // retId is set only after execute succeeds. On an SQL error it stays 0, and the
                // caller gets an empty CheckList instead of an exception.
                retId = checklist.getOid();
                conn.close();
                stmt.close();
            } catch (SQLException sqlErr){
                sqlErr.getMessage();
                conn.close();
                stmt.close();
            }
        } catch (Exception err){
            err.getMessage();
        } finally {
            try{
                conn.close();
            } catch (Exception e){}
        }

        return buscarPorId(retId);
    }

    @Transactional
    @Override
    public List<CheckList> listarTodos(Long executora) {
        // Keeps only rows of the given executora, ordered by date and then by item. A null
        // executora throws NullPointerException at toString.
        String sql = SELECT;
        sql = sql + " where td.executora = " + executora.toString();
        sql = sql + " order by td.data, td.item  ";

        List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);

        List<CheckList> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            CheckList item = new CheckList();

            // The oid is read through toString, so any numeric column type the driver returns
            // converts to Long.
            item.setOid(Long.valueOf(row.get("oid").toString()));
            preencher(item, row);

            result.add(item);
        }
        return result;
    }

    @Transactional
    @Override
    public CheckList buscarPorId(Long id) {
        String sql = SELECT;
        sql = sql + " where td.oid = " + id.toString();

        List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
        // With no matching row this empty CheckList is returned rather than null. With several
        // rows, the fields of the last row win.
        CheckList item = new CheckList();
        for (Map<String, Object> row : rows) {
            item.setOid(Long.valueOf(row.get("oid").toString()));
            preencher(item, row);
        }
        return item;
    }

    @Override
    public Boolean deletar(Long id) {
        Boolean result = false;
        try {
            Connection conn = dataSource.getConnection();
            String deleteStatement = "" +
                    "DELETE FROM meb_checklist " +
                    " WHERE oid = " + id;

            PreparedStatement stmt = conn.prepareStatement(deleteStatement);

            try {
                stmt.execute();
                // True as soon as execute returns, even when no row had that oid; any exception
                // leaves false.
                result = true;
                conn.close();
                stmt.close();
            } catch (SQLException sqlErr){
                sqlErr.getMessage();
                conn.close();
                stmt.close();
            }
        } catch (Exception e){
        }

        return result;
    }

    /**
     * Copies one joined row into the CheckList. Fretista and item become stub objects holding only
     * oid and name or title, and stay unset when their foreign key is null.
     */
    private void preencher(CheckList checkList, Map<String, Object> row) {
        if (row.get("data") != null)
            checkList.setDataRegistro(((Timestamp) row.get("data")).toLocalDateTime());
        if (row.get("fretista") != null) {
            Usuario fretista = new Usuario();
            fretista.setOid(Long.valueOf(row.get("fretista").toString()));
            fretista.setNome((String) row.get("nomefretista"));
            checkList.setFretista(fretista);
        }
        if (row.get("item") != null) {
            ItemCheckList item = new ItemCheckList();
            item.setOid(Long.valueOf(row.get("item").toString()));
            item.setTitulo((String) row.get("tituloitem"));
            checkList.setItem(item);
        }
        // These columns are cast directly, so a null column gives a null field.
        checkList.setInformado((Boolean) row.get("informado"));
        checkList.setAprovado((Boolean) row.get("aprovado"));
        checkList.setObservacao((String) row.get("observacao"));
        checkList.setArquivo((String) row.get("arquivo"));
        if (row.get("executora") != null)
            checkList.setExecutora(Long.valueOf(row.get("executora").toString()));
    }
}
