/*
 * Spring service for Negocio records. Reads and deletes go straight to NegocioRepository, and
 * salvar does the real work. Saving an existing Negocio (positive oid) is a plain update. Saving a
 * new one first builds and stores a EntidadeJuridica for the cliente and then a Usuario for the
 * contato, each through its own service. It swaps the stored objects into the Negocio before
 * inserting it, so these three saves must run in this order.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Negocio;
import br.com.vallavia.meb.model.PerfilDeAcesso;
import br.com.vallavia.meb.model.Sexo;
import br.com.vallavia.meb.model.TipoEntidade;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.NegocioRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NegocioServiceImpl implements NegocioService {
	@Autowired
	private NegocioRepository repository;
	@Autowired
	private UsuarioService usuarioService;
	@Autowired
	private EntidadeJuridicaService entidadeService;
	@Autowired
	private AreaGeograficaService areaService;
	@Autowired
	private TipoEntidadeService tipoService;
	@Autowired
	private RamoAtividadeService ramoService;
	@Autowired
	private PerfilDeAcessoService perfilService;
	
	@Override
	public List<Negocio> listarTodos(Long executora) {
		return repository.listarTodos(executora);
	}

	@Override
	public Negocio buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}

	@Override
	public Negocio salvar(Negocio negocio) {
		// A null oid, or a getter that throws, becomes 0, so the unboxing below works and the
		// Negocio takes the insert branch.
		Long Id = 0L;
		try {
			if (negocio.getOid() == null)
				negocio.setOid(Id);
		} catch (Exception err) {
			negocio.setOid(Id);
		}
		// With a positive oid only the Negocio is updated; its cliente and contato are passed
		// along as they are, with no entity or user created.
		if (negocio.getOid() > 0)
			return repository.update(negocio);
		else {
			// Only the nome of the incoming cliente is reused. The new entity gets placeholder
			// text, the executora as its gestora, and the area and ramo looked up with id 1.
			EntidadeJuridica cliente = new EntidadeJuridica();
			
			cliente.setNome(negocio.getCliente().getNome());
			cliente.setCnpj("000000");
			cliente.setAreaGeografica(areaService.buscarPorId(1L));
			cliente.setCelular(negocio.getTelefone());
			cliente.setChaveAcesso(0L);
			cliente.setEmail(negocio.getEmail());
			cliente.setEntidadeGestora(negocio.getExecutora());
			cliente.setFundacao(LocalDate.now());
			cliente.setLatitude("");
			cliente.setLogradouro("");
			cliente.setLongitude("");
			cliente.setRamoAtividade(ramoService.buscarPorId(1L));
			cliente.setRazaoSocial(negocio.getCliente().getNome());
			cliente.setResponsavel(negocio.getContato().getNome());
			cliente.setTelefone("");
			TipoEntidade tipo = new TipoEntidade();
			// The tipo is referenced by id 1 only, without being loaded.
			tipo.setOid(1L);
			cliente.setTipoEntidade(tipo);
			// The object returned by the save replaces the local one, so the Negocio and the
			// Usuario below refer to the stored entity.
			cliente = entidadeService.salvar(cliente);
			
			negocio.setCliente(cliente);
			
			// The Usuario is filled from the Negocio's telefone, email and contato nome, and it is
			// tied to the cliente saved just above, so it must be built after that save.
			Usuario usuario = new Usuario();
			usuario.setAtivo(true);
			usuario.setCelular(negocio.getTelefone());
			usuario.setCnh("000");
			usuario.setCpf("000");
			usuario.setDataNascimento(LocalDate.now());
			usuario.setEmail(negocio.getEmail());
			usuario.setEndereco("");
			usuario.setEntidade(cliente);
			usuario.setLogin("000");
			usuario.setMatricula(0);
			usuario.setNome(negocio.getContato().getNome());
						
			PerfilDeAcesso perfil = new PerfilDeAcesso();
			// The profile is referenced by id 1 only, with an empty titulo, and is not loaded
			// through a service.
			perfil.setOid(1L);
			perfil.setTitulo("");
			usuario.setPerfil(perfil);
			usuario.setRg("");
			usuario.setSenha("");
			usuario.setSexo(Sexo.MASCULINO);
			usuario.setTelefone(negocio.getTelefone());
			
			// The stored user replaces the contato before the Negocio insert, so the insert links
			// to both newly stored objects.
			usuario = usuarioService.salvar(usuario);
			
			negocio.setContato(usuario);			
			
			negocio = repository.insert(negocio);
			
			return negocio;
		}
	}
}
