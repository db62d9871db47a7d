/*
 * Stand-in for the security token's native library "SafeToken": the token is a device that isn't here.
 * Written for this project from its Java callers (SafeTokenLibrary), on OpenSSL's libcrypto.
 * The token's private keys are PEM files <appId>.key in the folder that SAFETOKEN_DIR names.
 * Asym-encrypt is OpenSSL's envelope (EVP_SealInit) to the enc-cert's public key, with AES-256-CTR;
 * its output starts with the sealed key's length (4 bytes, big-endian), the sealed key and the IV.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/x509.h>

#define SF_ERROR_TOO_SHORT	((int)0xfffff826)
#define SF_ERROR_PARAM		((int)0xfffff825)
#define SF_ERROR_CRYPTO		((int)0xfffff824)
#define SF_ERROR_NO_CERT	((int)0xfffff823)
#define SF_ERROR_BAD_CERT	((int)0xfffff822)
#define SF_ERROR_NO_KEY		((int)0xfffff821)
#define SF_ERROR_BAD_DATA	((int)0xfffff820)

#define IV_LEN	16
#define MAX_EK	1024	/* the sealed key of an RSA key of up to 8192 bits */

typedef struct {
	EVP_PKEY *key;		/* enc: the enc-cert's public key; dec: the token's private key */
	EVP_CIPHER_CTX *cipher;
	int started;		/* enc: header written; dec: session key opened */
	unsigned char head[4 + MAX_EK + IV_LEN];	/* dec: the header read so far */
	size_t headLen;
} st_ctx;

int AS_cleanup(void *ctx)
{
	st_ctx *c = ctx;
	if (c == NULL)
		return SF_ERROR_PARAM;
	EVP_PKEY_free(c->key);
	EVP_CIPHER_CTX_free(c->cipher);
	free(c);
	return 0;
}

/* Makes a context that holds key and hands it back; frees key when it can't. */
static int st_new(EVP_PKEY *key, void **ppctx)
{
	st_ctx *c = calloc(1, sizeof(*c));
	if (c == NULL) {
		EVP_PKEY_free(key);
		return SF_ERROR_CRYPTO;
	}
	c->key = key;
	if ((c->cipher = EVP_CIPHER_CTX_new()) == NULL) {
		AS_cleanup(c);
		return SF_ERROR_CRYPTO;
	}
	*ppctx = c;
	return 0;
}

int AS_asymEncInit(const char *appId, long dataLen, void **ppctx)
{
	if (appId == NULL || ppctx == NULL)
		return SF_ERROR_PARAM;
	return st_new(NULL, ppctx);
}

int AS_asymEncSetCert(void *ctx, int certType, const unsigned char *certData, long certLen)
{
	st_ctx *c = ctx;
	const unsigned char *p = certData;
	BIO *bio;
	X509 *x;
	if (c == NULL || certData == NULL || certLen <= 0 || certType < 0 || certType > 1)
		return SF_ERROR_PARAM;
	bio = BIO_new_mem_buf(certData, (int)certLen);
	x = bio != NULL ? PEM_read_bio_X509(bio, NULL, NULL, NULL) : NULL;
	BIO_free(bio);
	if (x == NULL)
		x = d2i_X509(NULL, &p, certLen);
	if (x == NULL)
		return SF_ERROR_BAD_CERT;
	if (certType == 0) {
		EVP_PKEY_free(c->key);
		c->key = X509_get_pubkey(x);
	}
	X509_free(x);
	return certType == 0 && c->key == NULL ? SF_ERROR_BAD_CERT : 0;
}

int AS_asymEncUpdate(void *ctx, const unsigned char *plain, long plainLen, unsigned char *secret, long long *secretLen)
{
	st_ctx *c = ctx;
	unsigned char *ek, iv[IV_LEN];
	int n, ekLen, head = 0;
	if (c == NULL || secretLen == NULL || plainLen < 0 || (plain == NULL && plainLen > 0))
		return SF_ERROR_PARAM;
	if (c->key == NULL)
		return SF_ERROR_NO_CERT;
	if (!c->started)
		head = 4 + EVP_PKEY_size(c->key) + IV_LEN;
	if (secret == NULL || *secretLen < head + plainLen) {
		*secretLen = head + plainLen;
		return SF_ERROR_TOO_SHORT;
	}
	if (!c->started) {
		ek = secret + 4;
		if (!EVP_SealInit(c->cipher, EVP_aes_256_ctr(), &ek, &ekLen, iv, &c->key, 1))
			return SF_ERROR_CRYPTO;
		secret[0] = ekLen >> 24;
		secret[1] = ekLen >> 16;
		secret[2] = ekLen >> 8;
		secret[3] = ekLen;
		memcpy(secret + 4 + ekLen, iv, IV_LEN);
		head = 4 + ekLen + IV_LEN;
		c->started = 1;
	}
	if (!EVP_SealUpdate(c->cipher, secret + head, &n, plain, (int)plainLen))
		return SF_ERROR_CRYPTO;
	*secretLen = head + n;
	return 0;
}

static int no_output(void *ctx, long long *outLen)
{
	if (ctx == NULL || outLen == NULL)
		return SF_ERROR_PARAM;
	*outLen = 0;
	return 0;
}

int AS_asymEncFinal(void *ctx, unsigned char *secret, long long *secretLen)
{
	return no_output(ctx, secretLen);
}

int AS_asymDecInit(const char *appId, void **ppctx)
{
	const char *dir = getenv("SAFETOKEN_DIR");
	char path[4096];
	EVP_PKEY *key;
	FILE *f;
	if (appId == NULL || ppctx == NULL)
		return SF_ERROR_PARAM;
	if (dir == NULL || snprintf(path, sizeof(path), "%s/%s.key", dir, appId) >= (int)sizeof(path)
			|| (f = fopen(path, "r")) == NULL)
		return SF_ERROR_NO_KEY;
	key = PEM_read_PrivateKey(f, NULL, NULL, NULL);
	fclose(f);
	return key == NULL ? SF_ERROR_NO_KEY : st_new(key, ppctx);
}

/* The header's whole length, as far as the bytes read so far tell it. */
static size_t head_len(const st_ctx *c)
{
	if (c->headLen < 4)
		return 4;
	return 4 + ((size_t)c->head[0] << 24 | (size_t)c->head[1] << 16 | c->head[2] << 8 | c->head[3]) + IV_LEN;
}

int AS_asymDecUpdate(void *ctx, const unsigned char *secret, long secretLen, unsigned char *plain, long long *plainLen)
{
	st_ctx *c = ctx;
	size_t old, i = 0, ekLen;
	int n = 0;
	if (c == NULL || plainLen == NULL || secretLen < 0 || (secret == NULL && secretLen > 0))
		return SF_ERROR_PARAM;
	old = c->headLen;
	while (i < (size_t)secretLen && c->headLen < head_len(c) && head_len(c) <= sizeof(c->head))
		c->head[c->headLen++] = secret[i++];
	if (head_len(c) > sizeof(c->head)) {
		c->headLen = old;
		return SF_ERROR_BAD_DATA;
	}
	if (plain == NULL || *plainLen < (long long)(secretLen - i)) {
		c->headLen = old;
		*plainLen = secretLen - i;
		return SF_ERROR_TOO_SHORT;
	}
	if (!c->started && c->headLen == head_len(c)) {
		ekLen = c->headLen - 4 - IV_LEN;
		if (!EVP_OpenInit(c->cipher, EVP_aes_256_ctr(), c->head + 4, (int)ekLen, c->head + 4 + ekLen, c->key)) {
			c->headLen = old;
			return SF_ERROR_BAD_DATA;
		}
		c->started = 1;
	}
	if (i < (size_t)secretLen && !EVP_OpenUpdate(c->cipher, plain, &n, secret + i, (int)(secretLen - i)))
		return SF_ERROR_CRYPTO;
	*plainLen = n;
	return 0;
}

int AS_asymDecFinal(void *ctx, unsigned char *plain, long long *plainLen)
{
	return no_output(ctx, plainLen);
}

const char *GetErrMsg(int errNo)
{
	switch (errNo) {
	case 0:
		return "success";
	case SF_ERROR_TOO_SHORT:
		return "output buffer too short: the length needed is returned";
	case SF_ERROR_PARAM:
		return "invalid parameter";
	case SF_ERROR_CRYPTO:
		return "crypto error or out of memory";
	case SF_ERROR_NO_CERT:
		return "no enc-cert is set";
	case SF_ERROR_BAD_CERT:
		return "the certificate can't be read";
	case SF_ERROR_NO_KEY:
		return "the token has no key for this appId";
	case SF_ERROR_BAD_DATA:
		return "the data was not sealed to this token's key";
	default:
		return "unknown error";
	}
}
