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

-- issue 8: fretistas, jornada, monitoramento e painel
CREATE TABLE IF NOT EXISTS meb_fretista (
	fretista bigint PRIMARY KEY REFERENCES meb_usuario(oid),
	kmct bigint,
	maxlitropedido bigint,
	maxlitrosemana bigint,
	maxlitromes bigint,
	kmlogin boolean,
	kmapanha boolean,
	kmentrega boolean,
	nabase boolean,
	kmponto boolean,
	obtemassinaturacliente boolean,
	mudalegendarumoapanha boolean,
	obtemtemperaturaapanha boolean,
	geraosrotanologin boolean,
	geraosautomatica boolean,
	ativarumoapanha boolean,
	fretista_fixo boolean DEFAULT false
);

-- Escritas pelo aplicativo dos fretistas (entrada, pausa, retorno e encerramento do dia)
CREATE TABLE IF NOT EXISTS meb_login (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	datahora timestamp(0),
	latitude varchar(30),
	longitude varchar(30),
	km bigint DEFAULT 0,
	versaoapp varchar(30),
	codigoversao bigint
);

CREATE TABLE IF NOT EXISTS meb_pausa_fretista (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	datahora timestamp(0),
	km bigint DEFAULT 0
);

CREATE TABLE IF NOT EXISTS meb_retornopausa_fretista (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	datahora timestamp(0),
	km bigint DEFAULT 0
);

CREATE TABLE IF NOT EXISTS meb_encerrardia_fretista (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	datahora timestamp(0),
	km bigint DEFAULT 0,
	latitude varchar(30),
	longitude varchar(30)
);

-- Última versão do aplicativo por entidade (sae)
CREATE TABLE IF NOT EXISTS meb_configuracao (
	oid bigserial PRIMARY KEY,
	sae bigint REFERENCES meb_entidadejuridica(oid),
	codigoversao bigint
);

-- Fretistas alocados a outra entidade (cliente)
CREATE TABLE IF NOT EXISTS meb_entidade_fretista (
	oid bigserial PRIMARY KEY,
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	fretista bigint REFERENCES meb_usuario(oid)
);

-- meb_ordemservico_brl: a OS como o monitoramento de entregas e o painel a leem.
-- Criada só quando meb_ordemservico existe (ela vem das OS); a função é chamada de novo a cada início.
CREATE OR REPLACE FUNCTION meb_cria_ordemservico_brl() RETURNS void LANGUAGE plpgsql AS '
BEGIN
	IF to_regclass(''meb_ordemservico'') IS NOT NULL THEN
		CREATE OR REPLACE VIEW meb_ordemservico_brl AS
		SELECT os.oid, os.numeroos AS ordemservico,
			os.datasolicitacao::date AS datasolicitacao,
			date_trunc(''second'', os.datasolicitacao)::time AS horasolicitacao,
			COALESCE(pag.razaosocial, pag.nome, '''') AS razaoclientepagador,
			os.fretista,
			COALESCE(os.previsaoatendimento, 0)::text AS tempoprevisaoatendimento,
			COALESCE(to_char(os.horapa, ''HH24:MI''), '''') AS horaprevisaoatendimento,
			COALESCE(os.valortotal, 0) AS valortotal,
			COALESCE(pl.titulo, '''') AS descricaoplano,
			COALESCE(ate.nome, '''') AS nomeatendente,
			os.status::text AS statusordemservico,
			os.cliente
		FROM meb_ordemservico os
		LEFT JOIN meb_entidadejuridica pag ON pag.oid = os.clientepagador
		LEFT JOIN meb_planopagamento pl ON pl.oid = os.planopagamento
		LEFT JOIN meb_usuario ate ON ate.oid = os.usuario;
	END IF;
EXCEPTION WHEN OTHERS THEN
	RAISE NOTICE ''meb_ordemservico_brl: %'', SQLERRM;
END';

SELECT meb_cria_ordemservico_brl();
