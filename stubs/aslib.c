/*
 * Stand-in for the vendor's application-security library "aslib", which cannot be had here.
 * Written for this project from its Java callers (ASLibrary), on OpenSSL's libcrypto.
 * There is no key service: an appId's key is the SHA-256 of the appId string.
 * Sign and verify: HMAC-SHA256. Encrypt and decrypt: AES-256-CTR, a random 16-byte IV in front.
 */
#include <stdlib.h>
#include <string.h>
#include <openssl/crypto.h>
#include <openssl/evp.h>
#include <openssl/rand.h>

#define AS_ERROR_TOO_SHORT	((int)0xfffff82b)
#define AS_ERROR_PARAM		((int)0xfffff82c)
#define AS_ERROR_CRYPTO		((int)0xfffff82d)
#define AS_ERROR_VERIFY		((int)0xfffff82e)

#define IV_LEN	16
#define MAC_LEN	32

typedef struct {
	unsigned char key[32];
	EVP_MD_CTX *md;			/* sign and verify */
	unsigned char sign[MAC_LEN];	/* verify: the signature to match */
	long signLen;
	EVP_CIPHER_CTX *cipher;		/* enc and dec */
	unsigned char iv[IV_LEN];
	long ivLen;			/* IV bytes written (enc) or read (dec) so far */
} as_ctx;

int AS_cleanup(void *ctx)
{
	as_ctx *c = ctx;
	if (c == NULL)
		return AS_ERROR_PARAM;
	EVP_MD_CTX_free(c->md);
	EVP_CIPHER_CTX_free(c->cipher);
	free(c);
	return 0;
}

static int as_hmac(as_ctx *c)
{
	EVP_PKEY *key = EVP_PKEY_new_raw_private_key(EVP_PKEY_HMAC, NULL, c->key, sizeof(c->key));
	int ok = key != NULL && (c->md = EVP_MD_CTX_new()) != NULL
		&& EVP_DigestSignInit(c->md, NULL, EVP_sha256(), NULL, key);
	EVP_PKEY_free(key);
	return ok;
}

static int as_cipher(as_ctx *c)
{
	return (c->cipher = EVP_CIPHER_CTX_new()) != NULL;
}

static int as_encrypt(as_ctx *c)
{
	return as_cipher(c) && RAND_bytes(c->iv, IV_LEN) == 1
		&& EVP_EncryptInit_ex(c->cipher, EVP_aes_256_ctr(), NULL, c->key, c->iv);
}

/* Every Init: makes the context with appId's key, sets it up and hands it back, or frees it. */
static int as_init(const char *appId, void **ppctx, int (*setup)(as_ctx *))
{
	as_ctx *c;
	if (appId == NULL || ppctx == NULL)
		return AS_ERROR_PARAM;
	c = calloc(1, sizeof(*c));
	if (c == NULL || !EVP_Digest(appId, strlen(appId), c->key, NULL, EVP_sha256(), NULL) || !setup(c)) {
		AS_cleanup(c);
		return AS_ERROR_CRYPTO;
	}
	*ppctx = c;
	return 0;
}

/* The two-call length protocol: with no buffer, or one shorter than need, report need and consume nothing. */
static int room(unsigned char *out, long long *outLen, long long need)
{
	if (outLen == NULL)
		return AS_ERROR_PARAM;
	if (out == NULL || *outLen < need) {
		*outLen = need;
		return AS_ERROR_TOO_SHORT;
	}
	*outLen = need;
	return 0;
}

static int mac_update(as_ctx *c, const unsigned char *data, long len)
{
	if (c == NULL || c->md == NULL || len < 0 || (data == NULL && len > 0))
		return AS_ERROR_PARAM;
	return EVP_DigestSignUpdate(c->md, data, len) ? 0 : AS_ERROR_CRYPTO;
}

int AS_signInit(const char *appId, int flag, void **ppctx)
{
	return as_init(appId, ppctx, as_hmac);
}

int AS_signUpdate(void *ctx, const unsigned char *data, long len)
{
	return mac_update(ctx, data, len);
}

int AS_signFinal(void *ctx, unsigned char *sign, long long *signLen)
{
	as_ctx *c = ctx;
	size_t n = MAC_LEN;
	int ret;
	if (c == NULL || c->md == NULL)
		return AS_ERROR_PARAM;
	if ((ret = room(sign, signLen, MAC_LEN)) != 0)
		return ret;
	return EVP_DigestSignFinal(c->md, sign, &n) ? 0 : AS_ERROR_CRYPTO;
}

int AS_verifyInit(const char *appId, const unsigned char *sign, long signLen, void **ppctx)
{
	as_ctx *c;
	int ret;
	if (sign == NULL || signLen < 0)
		return AS_ERROR_PARAM;
	if ((ret = as_init(appId, ppctx, as_hmac)) != 0)
		return ret;
	c = *ppctx;
	c->signLen = signLen;
	memcpy(c->sign, sign, signLen < MAC_LEN ? signLen : MAC_LEN);
	return 0;
}

int AS_verifyUpdate(void *ctx, const unsigned char *data, long len)
{
	return mac_update(ctx, data, len);
}

int AS_verifyFinal(void *ctx)
{
	as_ctx *c = ctx;
	unsigned char mac[MAC_LEN];
	size_t n = MAC_LEN;
	if (c == NULL || c->md == NULL)
		return AS_ERROR_PARAM;
	if (!EVP_DigestSignFinal(c->md, mac, &n))
		return AS_ERROR_CRYPTO;
	return c->signLen == MAC_LEN && CRYPTO_memcmp(mac, c->sign, MAC_LEN) == 0 ? 0 : AS_ERROR_VERIFY;
}

int AS_encInit(const char *appId, int flag, void **ppctx)
{
	return as_init(appId, ppctx, as_encrypt);
}

int AS_encUpdate(void *ctx, const unsigned char *plain, long plainLen, unsigned char *secret, long long *secretLen)
{
	as_ctx *c = ctx;
	long iv;
	int n, ret;
	if (c == NULL || c->cipher == NULL || plainLen < 0 || (plain == NULL && plainLen > 0))
		return AS_ERROR_PARAM;
	iv = IV_LEN - c->ivLen;
	if ((ret = room(secret, secretLen, iv + plainLen)) != 0)
		return ret;
	memcpy(secret, c->iv, iv);
	c->ivLen = IV_LEN;
	return EVP_EncryptUpdate(c->cipher, secret + iv, &n, plain, (int)plainLen) ? 0 : AS_ERROR_CRYPTO;
}

int AS_encFinal(void *ctx, unsigned char *secret, long long *secretLen)
{
	return ctx == NULL ? AS_ERROR_PARAM : room(secret, secretLen, 0);
}

int AS_decInit(const char *appId, void **ppctx)
{
	return as_init(appId, ppctx, as_cipher);
}

int AS_decUpdate(void *ctx, const unsigned char *secret, long secretLen, unsigned char *plain, long long *plainLen)
{
	as_ctx *c = ctx;
	long iv;
	int n, ret;
	if (c == NULL || c->cipher == NULL || secretLen < 0 || (secret == NULL && secretLen > 0))
		return AS_ERROR_PARAM;
	/* the bytes of this input that still belong to the IV */
	iv = IV_LEN - c->ivLen < secretLen ? IV_LEN - c->ivLen : secretLen;
	if ((ret = room(plain, plainLen, secretLen - iv)) != 0)
		return ret;
	memcpy(c->iv + c->ivLen, secret, iv);
	c->ivLen += iv;
	if (iv > 0 && c->ivLen == IV_LEN && !EVP_DecryptInit_ex(c->cipher, EVP_aes_256_ctr(), NULL, c->key, c->iv))
		return AS_ERROR_CRYPTO;
	if (secretLen == iv)
		return 0;
	return EVP_DecryptUpdate(c->cipher, plain, &n, secret + iv, (int)(secretLen - iv)) ? 0 : AS_ERROR_CRYPTO;
}

int AS_decFinal(void *ctx, unsigned char *plain, long long *plainLen)
{
	return ctx == NULL ? AS_ERROR_PARAM : room(plain, plainLen, 0);
}

const char *AS_getErrMsg(int errNo)
{
	switch (errNo) {
	case 0:
		return "success";
	case AS_ERROR_TOO_SHORT:
		return "output buffer too short: the length needed is returned";
	case AS_ERROR_PARAM:
		return "invalid parameter";
	case AS_ERROR_CRYPTO:
		return "crypto error or out of memory";
	case AS_ERROR_VERIFY:
		return "the signature does not match the data";
	default:
		return "unknown error";
	}
}
