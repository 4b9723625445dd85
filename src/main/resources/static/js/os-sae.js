// Chamadas JSON das telas de OS SAE (/os). A página declara <meta name="_csrf"> e <meta name="ctx"> (raiz da aplicação).
function osUrl(caminho) {
	return document.querySelector('meta[name=ctx]').content + caminho;
}

function osCampo(id) {
	return document.getElementById(id);
}

function osGet(caminho) {
	return fetch(osUrl(caminho), { credentials: 'same-origin' }).then(function (r) {
		if (!r.ok) throw new Error('HTTP ' + r.status);
		return r.text().then(function (t) { return t ? JSON.parse(t) : null; });
	});
}

// Envia os campos de um formulário (ou URLSearchParams) e devolve a resposta JSON
function osEnviar(metodo, caminho, dados) {
	var corpo = dados instanceof URLSearchParams ? dados : new URLSearchParams(new FormData(dados));
	return fetch(osUrl(caminho), {
		method: metodo, credentials: 'same-origin', body: corpo,
		headers: { 'X-CSRF-TOKEN': document.querySelector('meta[name=_csrf]').content }
	}).then(function (r) {
		if (!r.ok) throw new Error('HTTP ' + r.status);
		return r.text().then(function (t) { return t ? JSON.parse(t) : null; });
	});
}

// Preenche logradouro, bairro, cidade e UF pelo CEP; sufixo = fim dos ids do bloco (ex.: ClienteApanha)
function osBuscarCep(sufixo) {
	var cep = osCampo('cep' + sufixo).value.trim();
	if (!cep) return;
	osGet('os/logradouro/' + encodeURIComponent(cep)).then(function (e) {
		['logradouro', 'bairro', 'cidade', 'uf'].forEach(function (c) {
			if (e && e[c] != null) osCampo(c + sufixo).value = e[c];
		});
	});
}

// Mostra uma lista de resultados como botões; escolher um chama aoEscolher(item)
function osListarEscolhas(idLista, itens, rotulo, aoEscolher) {
	var lista = osCampo(idLista);
	lista.innerHTML = '';
	(itens || []).forEach(function (item) {
		var b = document.createElement('button');
		b.type = 'button';
		b.textContent = rotulo(item);
		b.onclick = function () { aoEscolher(item); lista.innerHTML = ''; };
		lista.appendChild(b);
	});
	if (!itens || !itens.length) lista.textContent = 'Nada encontrado.';
}

// Copia os campos de uma entidade jurídica para o bloco de endereço (sufixo)
function osPreencherEntidade(e, sufixo) {
	var mapa = { nome: e.nome, telefone: e.telefone, cnpj: e.cnpj, cep: e.cep, logradouro: e.logradouro, numero: e.numero,
		complemento: e.complemento, bairro: e.bairro, cidade: e.cidade, uf: e.uf, referencia: e.referencia };
	Object.keys(mapa).forEach(function (c) {
		var campo = osCampo(c + sufixo);
		if (campo) campo.value = mapa[c] || '';
	});
}
