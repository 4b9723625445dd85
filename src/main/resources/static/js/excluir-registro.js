// Botões com data-excluir: chama o DELETE do controlador (com o token CSRF) e recarrega a lista
document.addEventListener('click', function (e) {
	var url = e.target.getAttribute('data-excluir');
	if (!url || !confirm('Excluir este registro?')) return;
	var token = document.querySelector('meta[name="_csrf"]').getAttribute('content');
	fetch(url, { method: 'DELETE', headers: { 'X-CSRF-TOKEN': token }, credentials: 'same-origin' })
		.then(function (r) { if (r.ok) location.reload(); else alert('Erro ao excluir: ' + r.status); });
});
