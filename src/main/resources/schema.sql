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

-- issue 7: payment methods, current accounts, treasury cash, contracts, customer credit (and the invoice of origin of a credit)
-- Tables written through a connection of their own (outside the running transaction) have no foreign keys.
CREATE TABLE IF NOT EXISTS meb_formapagamento (
	oid bigserial PRIMARY KEY,
	titulo varchar(100) NOT NULL DEFAULT '',
	executora bigint,
	requerprestacaoconta boolean NOT NULL DEFAULT false,
	geracontasreceber boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS meb_contacorrente (
	oid bigserial PRIMARY KEY,
	correntista bigint,
	executora bigint,
	data timestamp,
	valor numeric(12,2),
	movimento varchar(200) NOT NULL DEFAULT '',
	usuario bigint,
	observacao varchar(300) NOT NULL DEFAULT '',
	tipomovimento char(1) NOT NULL DEFAULT 'C'
);

CREATE TABLE IF NOT EXISTS meb_contrato (
	oid bigserial PRIMARY KEY,
	executora bigint,
	cliente bigint,
	dataregistro timestamp,
	datainicio date,
	datatermino date,
	ativo boolean,
	objeto varchar(300) NOT NULL DEFAULT '',
	valor numeric(12,2),
	valorpedido numeric(12,2),
	minimopedido bigint,
	planopagamento bigint,
	usuario bigint,
	observacao varchar(300) NOT NULL DEFAULT '',
	frotapropria boolean
);

CREATE TABLE IF NOT EXISTS meb_caixatesouraria (
	oid bigserial PRIMARY KEY,
	executora bigint,
	saldoabertura numeric(12,2),
	saldofechamento numeric(12,2),
	valoraprovado numeric(12,2),
	dataabertura timestamp,
	datafechamento timestamp,
	dataaprovacao timestamp,
	status bigint,
	usuario bigint,
	aprovador bigint,
	observacao varchar(300) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS meb_credito_entidade (
	oid bigserial PRIMARY KEY,
	entidade bigint NOT NULL REFERENCES meb_entidadejuridica(oid),
	datahora_registro timestamp,
	data_registro date,
	valor numeric(12,2),
	confirmado boolean NOT NULL DEFAULT false,
	executora bigint REFERENCES meb_entidadejuridica(oid),
	usuario bigint REFERENCES meb_usuario(oid),
	observacao varchar(300),
	fatura bigint
);

CREATE TABLE IF NOT EXISTS meb_situacaofatura (
	oid bigserial PRIMARY KEY,
	titulo varchar(100),
	cor varchar(20)
);

-- read by column position (FaturaRepositoryImpl.toFatura): keep the order
CREATE TABLE IF NOT EXISTS meb_fatura (
	oid bigserial PRIMARY KEY,
	cliente bigint,
	dataregistro timestamp,
	valorfaturado double precision,
	vencimento date,
	valorliberado double precision,
	status bigint,
	executora bigint,
	usuario bigint,
	formapagamento bigint,
	observacao varchar(300),
	dataliberacao timestamp,
	autorizador bigint,
	usuario_baixa bigint,
	data_baixa timestamp,
	origem varchar(20) NOT NULL DEFAULT 'FATURA'
);
