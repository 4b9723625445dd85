/*
 * Spring service for fretista records belonging to a managing entity, mostly forwarding to
 * FretistaRepository. It has its own logic in three places. existeFretistaDisponivel combines four
 * repository status checks into one yes/no answer. The two distance methods parse string
 * coordinates and hand them to CalculaDistanciaEntrePontos. salvar replaces a record rather than
 * updating it, deleting first and then inserting.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.Fretista;
import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.repository.FretistaRepository;
import br.com.vallavia.meb.util.CalculaDistanciaEntrePontos;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FretistaServiceImpl implements FretistaService {
	@Autowired
	private FretistaRepository repository;
	@Override
	public List<Fretista> listarTodos(Long entidade) {
		return repository.findAll(entidade);
	}
	@Override
	public Fretista buscarPorId(Long id) {
		return repository.findOne(id);
	}
	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}
	@Override
	public Fretista salvar(Fretista fretista) {
		// The delete uses the oid of fretista.getFretista(), and its boolean result is ignored, so
		// the insert runs even when nothing was deleted; the save therefore acts as
		// delete-then-insert.
		deletar(fretista.getFretista().getOid());
		return repository.insert(fretista);	
	}
	@Override
	public List<Fretista> obterFretistasLogados(Long entidade) {
		return repository.obterFretistasLogados(entidade);
	}
	@Override
	public List<Fretista> obterFretistasPorOrdemLogin(Long entidade) {
		return repository.obterFretistasPorOrdemLogin(entidade);
	}
	@Override
	public boolean verificaFretistaDisponivel(Long entidade, Long fretista) {
		return repository.verificaFretistaDisponivel(entidade, fretista);
	}
	@Override
	public boolean verificarFretistaEmPausa(Long entidade, Long fretista) {
		return repository.verificarFretistaEmPausa(entidade, fretista);
	}
	@Override
	public boolean verificarFretistaEncerrouDia(Long entidade, Long fretista) {
		return repository.verificarFretistaEncerrouDia(entidade, fretista);
	}
	@Override
	public boolean verificarFretistaRetornouPausa(Long entidade, Long fretista) {
		return repository.verificarFretistaRetornouPausa(entidade, fretista);
	}
	
	@Override
	public boolean existeFretistaDisponivel(Fretista fretista, EntidadeJuridica entidadeGestora) {
		// A null fretista, null getFretista() or null entidadeGestora throws NullPointerException
		// here, before any query runs.
		Long idFretista = fretista.getFretista().getOid();
		Long entidadeFretista = entidadeGestora.getOid();
		// All four status queries run on every call, even when the first answer already decides
		// the result.
		boolean fretistaDisponivel = verificaFretistaDisponivel(entidadeFretista, idFretista);
		boolean fretistaEmPausa = verificarFretistaEmPausa(entidadeFretista, idFretista);
		boolean fretistaRetornouPausa = verificarFretistaRetornouPausa(entidadeFretista, idFretista);
		boolean fretistaEncerrouDia = verificarFretistaEncerrouDia(entidadeFretista, idFretista);
		// Only two paths return true: available, not paused and day not ended; or available,
		// paused, returned from pause and day not ended. Example: disponivel=true, emPausa=true,
		// retornouPausa=false gives false; disponivel=false gives false whatever the other three
		// say.
		if (fretistaDisponivel) { // Disponível para uso geral					
			if (fretistaEmPausa) { // se está em pausa						
				if (fretistaRetornouPausa && !fretistaEncerrouDia) { // se voltou a ficar disponível e não encerrou o dia
					return true;
				}				
			} else {
				if (!fretistaEncerrouDia) { // se não encerrou o dia
					return true;
				} 				
			}
		}
		return false;
	}
	
	@Override
	public Long obterDistanciaParaApanhaEmMetros(String[] LatLngOs, LocalizacaoFretista localizacaoFretista) {
		// LatLngOs must hold latitude at index 0 and longitude at index 1 as decimal text; a
		// shorter array throws ArrayIndexOutOfBoundsException and non-numeric text throws
		// NumberFormatException.
		double latOs = Double.parseDouble(LatLngOs[0]);		
		double lonOs = Double.parseDouble(LatLngOs[1]);		
		// The fretista position is stored as strings too; a null value makes Double.parseDouble
		// throw NullPointerException.
		double latFretista = Double.parseDouble(localizacaoFretista.getLatitude());
		double lonFretista = Double.parseDouble(localizacaoFretista.getLongitude());
		// The LatLngOs point is passed first and the fretista position second; the result is
		// whatever Long the calculator returns.
		return new CalculaDistanciaEntrePontos().distanceMeters( latOs, lonOs, latFretista, lonFretista);
	}
	
	@Override
	public Double obterDistanciaParaApanhaEmQuilometros(String[] LatLngOs, LocalizacaoFretista localizacaoFretista) {
		// Parsing and its failure cases are the same as in the metres variant; only the calculator
		// method called differs, and it yields a Double.
		double latOs = Double.parseDouble(LatLngOs[0]);		
		double lonOs = Double.parseDouble(LatLngOs[1]);		
		double latFretista = Double.parseDouble(localizacaoFretista.getLatitude());
		double lonFretista = Double.parseDouble(localizacaoFretista.getLongitude());
		return new CalculaDistanciaEntrePontos().distanceKilometers( latOs, lonOs, latFretista, lonFretista);
	}
	
	
	
	
}
