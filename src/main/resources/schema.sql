-- Tabelas do MEB (PostgreSQL). Executado a cada início: CREATE ... IF NOT EXISTS.

CREATE TABLE IF NOT EXISTS meb_tipoentidade (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_perfilacesso (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_situacaocliente (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_ramoatividade (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_areageografica (
	oid bigserial PRIMARY KEY,
	titulo varchar(100),
	pa bigint NOT NULL,
	acrescimo double precision NOT NULL
);

CREATE TABLE IF NOT EXISTS meb_entidadejuridica (
	oid bigserial PRIMARY KEY,
	nome varchar(200),
	razaosocial varchar(200),
	cnpj varchar(20),
	email varchar(200),
	telefone varchar(30),
	celular varchar(30),
	responsavel varchar(200),
	cep varchar(10),
	logradouro varchar(300),
	numero varchar(20),
	complemento varchar(200),
	bairro varchar(100),
	cidade varchar(100),
	uf varchar(2),
	referencia varchar(300),
	latitude varchar(30),
	longitude varchar(30),
	fundacao date,
	chaveacesso bigint,
	plano bigint,
	diavencimento bigint,
	areageografica bigint REFERENCES meb_areageografica(oid),
	ramoatividade bigint REFERENCES meb_ramoatividade(oid),
	tipoentidade bigint REFERENCES meb_tipoentidade(oid),
	entidadegestora bigint REFERENCES meb_entidadejuridica(oid),
	situacao bigint REFERENCES meb_situacaocliente(oid),
	regra bigint,
	gravanomecliente boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS meb_regrapreco (
	id bigserial PRIMARY KEY,
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	raio numeric(12,2),
	precobase numeric(12,2),
	precoporkm numeric(12,2),
	ignoravalorcalculadoos boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS meb_usuario (
	oid bigserial PRIMARY KEY,
	nome varchar(200),
	login varchar(100) UNIQUE,
	senha varchar(100),
	matricula integer,
	cpf varchar(20),
	rg varchar(20),
	cnh varchar(20),
	endereco varchar(300),
	telefone varchar(30),
	celular varchar(30),
	email varchar(200),
	ativo boolean NOT NULL DEFAULT true,
	datanascimento date,
	sexo varchar(20),
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	perfil bigint REFERENCES meb_perfilacesso(oid)
);

CREATE TABLE IF NOT EXISTS meb_relacao_pagador_apanha (
	oid bigserial PRIMARY KEY,
	entidade_pagadora bigint REFERENCES meb_entidadejuridica(oid),
	entidade_apanha bigint REFERENCES meb_entidadejuridica(oid)
);

CREATE TABLE IF NOT EXISTS meb_movimento_credito (
	oid bigserial PRIMARY KEY,
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	data date,
	data_hora timestamp,
	numero_documento varchar(50),
	valor_anterior numeric(12,2),
	valor numeric(12,2),
	valor_posterior numeric(12,2),
	tipo_lancamento varchar(20),
	origem varchar(20),
	historico varchar(300)
);

CREATE TABLE IF NOT EXISTS meb_localizacaofretista (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	latitude varchar(30),
	longitude varchar(30),
	datahora timestamp,
	nivelbateria double precision
);

CREATE TABLE IF NOT EXISTS meb_planopagamento (
	oid bigserial PRIMARY KEY,
	titulo varchar(100),
	acrescimo double precision NOT NULL DEFAULT 0,
	executora bigint REFERENCES meb_entidadejuridica(oid),
	criticasaldo boolean NOT NULL DEFAULT false,
	criticadebito boolean NOT NULL DEFAULT false,
	tipo_plano integer NOT NULL DEFAULT 0
);

-- issue 12: OS SAE (/os), espera do fretista, clientes consumidores, base de CEPs
-- codigo_cliente/codigo_fornecedor: Cliente.id na OS antiga, EntidadeJuridica.oid na nova (sem FK).
-- Sem colunas nome, telefone, cnpj, servicos, agendada, fretista...: buscarPorId2 faz select * com meb_ordemservico e meb_entidadejuridica.
CREATE TABLE IF NOT EXISTS meb_os_consumidor (
	oid bigserial PRIMARY KEY,
	data date,
	hora time,
	criada_em timestamp,
	nome_apanha varchar(200), telefone_apanha varchar(30), cnpj_apanha varchar(20), cep_apanha varchar(10),
	logradouro_apanha varchar(300), numero_apanha varchar(20), complemento_apanha varchar(200), bairro_apanha varchar(100),
	cidade_apanha varchar(100), uf_apanha varchar(30), referencia_apanha varchar(300),
	item_apanha varchar(300), pessoa_apanha varchar(200), observacao_apanha varchar(500),
	nome_entrega varchar(200), telefone_entrega varchar(30), cnpj_entrega varchar(20), cep_entrega varchar(10),
	logradouro_entrega varchar(300), numero_entrega varchar(20), complemento_entrega varchar(200), bairro_entrega varchar(100),
	cidade_entrega varchar(100), uf_entrega varchar(30), referencia_entrega varchar(300),
	item_entrega varchar(300), pessoa_entrega varchar(200), observacao_entrega varchar(500),
	nome_retorno varchar(200), telefone_retorno varchar(30), cep_retorno varchar(10), logradouro_retorno varchar(300),
	numero_retorno varchar(20), complemento_retorno varchar(200), bairro_retorno varchar(100), referencia_retorno varchar(300),
	cidade_retorno varchar(100), uf_retorno varchar(30),
	item_retorno varchar(300), retornar_para varchar(200), observacao_retorno varchar(500),
	pa varchar(20), pa_apanha varchar(20), pa_retorno varchar(20),
	possui_retorno boolean NOT NULL DEFAULT false,
	codigo_externo varchar(50),
	codigo_pedido_entrega bigint,
	codigo_entidade_juridica bigint,
	codigo_cliente_delphi bigint,
	valor_total numeric(12,2),
	codigo_cliente bigint,
	codigo_fornecedor bigint,
	flag_os_mae boolean NOT NULL DEFAULT false,
	codigo_os_mae bigint,
	situacao bigint,
	descricao_situacao varchar(100),
	codigo_os_gerada bigint,
	id_os_gerada bigint,
	nome_solicitante varchar(200)
);

CREATE TABLE IF NOT EXISTS meb_acao_espera (
	oid bigserial PRIMARY KEY,
	data date,
	hora time,
	fretista bigint,
	em_espera boolean NOT NULL DEFAULT false,
	numero_os bigint,
	motivo varchar(300)
);

CREATE TABLE IF NOT EXISTS meb_cliente (
	id bigserial PRIMARY KEY,
	nome varchar(200),
	cpf varchar(20),
	telefone varchar(30),
	email varchar(200),
	cep varchar(10),
	endereco varchar(300),
	numero varchar(20),
	complemento varchar(200),
	bairro varchar(100),
	cidade varchar(100),
	uf varchar(2),
	referencia varchar(300),
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	codigo_entidade bigint
);

CREATE TABLE IF NOT EXISTS enderecos (
	id bigserial PRIMARY KEY,
	cep varchar(10),
	logradouro varchar(300),
	bairro varchar(100),
	cidade varchar(100),
	uf varchar(2),
	latitude varchar(30),
	longitude varchar(30)
);
