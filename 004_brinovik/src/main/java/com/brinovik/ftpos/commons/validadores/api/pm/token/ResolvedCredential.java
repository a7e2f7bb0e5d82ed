package com.brinovik.ftpos.commons.validadores.api.pm.token;

/**
 * Resultado de resolver el credencial para invocar un PM (`tokens/resolve`). Una
 * resolución, o válida (con {@link CredentialSource}) o fallida (con la {@link ResolveFailure} por la
 * que no se obtuvo): no hay objeto "sin información", así que los campos nunca están a medias (un token
 * siempre trae su {@code expiresAt}, etc.).
 */
public final class ResolvedCredential {

    /**
     * Exactly one of source and failure is non-null. The private constructor and the three
     * factories are the only way to build an instance, and they keep that rule.
     */
    private final CredentialSource source;
    private final ResolveFailure failure;
    private final String value;
    /** Epoch en milisegundos hasta el que el credencial es válido, o {@code null} si no aplica. */
    private final Long expiresAt;

    private ResolvedCredential(CredentialSource source, ResolveFailure failure, String value, Long expiresAt) {
        this.source = source;
        this.failure = failure;
        this.value = value;
        this.expiresAt = expiresAt;
    }

    public static ResolvedCredential token(String value, long ttlMillis) {
        // The TTL is counted from when the response is mapped. Example: 3600000 ms expires one
        // hour after this call.
        return new ResolvedCredential(CredentialSource.TOKEN, null, value, System.currentTimeMillis() + ttlMillis);
    }

    public static ResolvedCredential withoutExpiration(CredentialSource source, String value) {
        return new ResolvedCredential(source, null, value, null);
    }

    public static ResolvedCredential failure(ResolveFailure failure) {
        // A failure has no expiresAt, so isExpired is always false for it. The cache times
        // failures with its own retryAt.
        return new ResolvedCredential(null, failure, null, null);
    }

    public boolean isFailure() {
        return failure != null;
    }

    public CredentialSource getSource() {
        return source;
    }

    /** Causa de la falla, o {@code null} si hubo resolución exitosa. */
    public ResolveFailure getFailure() {
        return failure;
    }

    public String getValue() {
        return value;
    }

    /** {@code true} si el credencial ya no es válido respecto del reloj local. Solo aplica a tokens con expiración. */
    public boolean isExpired() {
        // A null expiresAt (KEY, NONE, failures) never expires.
        return expiresAt != null && System.currentTimeMillis() >= expiresAt;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ResolvedCredential[");
        // value is left out so the credential does not end up in logs.
        sb.append(isFailure() ? "failure=" + failure : "source=" + source);
        if (expiresAt != null) {
            sb.append(", expiresAt=").append(expiresAt);
        }
        return sb.append("]").toString();
    }

}
