/*
 * Stand-in for CliSiTef (libclisitef), the card-network maker's native client that sends a store's invoices to
 * the SiTef server; no registry serves it. FacturaElectronicaController loads it through JNA (ICliSiTef) from
 * resources/native/linux64 of its bundle, where ./pos.sh builds this file; the IRSA background service
 * (IrsaManager, CliSiTefManager) configures it and hands it each pending sale as TLV. It takes the calls and
 * logs them to $CLISITEF_LOG (by default /tmp/ftpos-clisitef.log): the setup is refused (-1) without a SiTef
 * address, store or terminal, and a message that is no TLV (empty, or not a run of tag, length and value
 * fields whose lengths add up) is refused (-2); otherwise each returns 0 (STATUS_OK).
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <time.h>

static void logline(const char *what, const char *a, const char *b) {
	const char *path = getenv("CLISITEF_LOG");
	FILE *f = fopen(path && *path ? path : "/tmp/ftpos-clisitef.log", "a");
	if (!f) return;
	time_t t = time(NULL);
	char when[32];
	strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime(&t));
	fprintf(f, "%s %s %s %s\n", when, what, a ? a : "", b ? b : "");
	fclose(f);
}

static int blank(const char *s) { return s == NULL || *s == '\0'; }

int ConfiguraIntSiTefInterativoEx(const char *ipSiTef, const char *storeId, const char *terminalId, short reservado,
		const char *adicParams) {
	char who[512];
	snprintf(who, sizeof who, "ip=%s store=%s terminal=%s", ipSiTef ? ipSiTef : "", storeId ? storeId : "",
			terminalId ? terminalId : "");
	int status = blank(ipSiTef) || blank(storeId) || blank(terminalId) ? -1 : 0;
	logline(status ? "ConfiguraIntSiTefInterativoEx REFUSED" : "ConfiguraIntSiTefInterativoEx", who, adicParams);
	return status;
}

/* a TLV is a run of fields: a tag of 3 letters or digits, a length of 5 digits, and that many characters of value (UTF-8) */
static int tlv_fields(const char *tlv) {
	int fields = 0;
	size_t n = strlen(tlv), i = 0;
	while (i < n) {
		if (n - i < 8) return -1;
		for (int k = 0; k < 8; k++) if (!(k < 3 ? isalnum : isdigit)((unsigned char) tlv[i + k])) return -1;
		char digits[6] = { tlv[i + 3], tlv[i + 4], tlv[i + 5], tlv[i + 6], tlv[i + 7], 0 };
		long len = atol(digits);
		for (i += 8; len > 0; len--) {
			if (i >= n) return -1;
			do i++; while (i < n && ((unsigned char) tlv[i] & 0xC0) == 0x80);
		}
		fields++;
	}
	return fields;
}

int EnviaInformacoesSiTef(const char *tlv, const char *adicParam) {
	int fields = blank(tlv) ? -1 : tlv_fields(tlv);
	char what[64];
	snprintf(what, sizeof what, fields > 0 ? "EnviaInformacoesSiTef %d fields" : "EnviaInformacoesSiTef REFUSED", fields);
	logline(what, tlv, adicParam);
	return fields > 0 ? 0 : -2;
}

int ObtemVersao(char *out, char *out2) {
	if (out) strcpy(out, "STANDIN");
	if (out2) strcpy(out2, "STANDIN");
	return 0;
}

int TestaConexao(void) { return 0; }
