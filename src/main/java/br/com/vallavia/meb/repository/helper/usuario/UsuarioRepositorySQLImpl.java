/*
 * Looks up an active user by login and entidade access key with native SQL run through
 * NamedParameterJdbcTemplate. After construction, initialize prefers a JNDI DataSource and falls
 * back to the injected one, then builds the template the lookup uses, so the lookup depends on
 * initialize having run. The lookup copies selected columns of each returned row into a new
 * Usuario.
 */
package br.com.vallavia.meb.repository.helper.usuario;

import br.com.vallavia.meb.model.Usuario;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

/**
 *
 * Implementação de consultas com JDBC Template e SQL nativa Postgres.
 */
@Repository
public class UsuarioRepositorySQLImpl extends JdbcDaoSupport implements UsuarioRepositorySQL {
    
    public static final Logger logger = LoggerFactory.getLogger(UsuarioRepositorySQLImpl.class);
    
    @Autowired
    DataSource dataSource = null;
    NamedParameterJdbcTemplate namedJdbcTemplate;
    
    
    /**
     * Any failure of the JNDI lookup is swallowed; setDataSource hands the chosen DataSource to
     * JdbcDaoSupport, and the named template is built on that same one.
     */
    @PostConstruct
    private void initialize() {
        
        try {
            InitialContext cxt   = new InitialContext();
            dataSource = (javax.sql.DataSource) cxt.lookup("java:/comp/env/jdbc/postgres");
        }
        catch (Exception e) {
            // Sem JNDI, mantém o DataSource injetado
        }
        setDataSource(dataSource);
        namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
            
    }

    /**
     * Busca um usuário ativo com uma consulta SQL,
     * Obtém o usuário do retorno da ConsultaSQL.
     * @param login
     * @param chaveacesso da entidade
     */
    @Override
    public Optional<Usuario> porLoginEAtivoEChaveSQL(String login, Long chaveacesso) {
     
        String sql = "\tselect usu.* ";
               sql += " from meb_usuario as usu, meb_entidadejuridica ent ";
               sql += " where usu.entidade = ent.oid ";
               // Login is compared exactly here, unlike the case-insensitive JPQL lookup in
               // UsuarioRepositoryImpl.
               sql += " and usu.login = :login ";
               sql += " and ent.chaveacesso = :chaveacesso ";
               sql += " and usu.ativo = true ";

        Optional<Usuario> result = Optional.empty();
        
        try{
            
           List<Map<String, Object>> rows = namedJdbcTemplate.queryForList(
                   sql, new MapSqlParameterSource("login", login)
                   .addValue("chaveacesso", chaveacesso) );
                 
           // Each row replaces the previous result, so with several matches the last row returned
           // wins; no rows leave the Optional empty.
           for(Map<String, Object> row : rows) {

                Usuario usuario = new Usuario();

                //Coloca oid do usuário
                Long usuarioId = Long.valueOf( row.get("oid").toString() );
                usuario.setOid( usuarioId );

                //Coloca nome do usuário
                String usuarioNome = row.get("nome").toString();
                usuario.setNome(usuarioNome);

                //Coloca matricula do usuário
                int matricula = Integer.valueOf( row.get("matricula").toString() );   
                usuario.setMatricula(matricula);

                //Coloca telefone do usuário
                String telefone = Objects.toString(row.get("telefone"), null);
                // Objects.toString with a null default keeps a missing telefone as null instead of
                // the text "null".
                usuario.setTelefone(telefone);

                // login e senha
                usuario.setLogin(login);
                // The login is taken from the parameter, not the row; only oid, nome, matricula,
                // telefone, login and senha are filled.
                String senha = row.get("senha").toString();
                usuario.setSenha(senha);

                //Coloca usuário como resultado da consulta
                result = Optional.of(usuario);
           }
        }
        catch( Exception err ){
            String errMsg = err.getMessage();
            // The exception is logged with its stack trace and rethrown unchanged, so callers
            // still see the failure.
            logger.error("Erro geral : {}", errMsg, err);
            throw err;
        }
        
        return(result);
    }
  
}
