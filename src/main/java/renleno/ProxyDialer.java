package renleno;

/**
 * ProxyDialer is an interface for proxy protocol dialers.
 */
public interface ProxyDialer {
    public String protocol();
    /**
     * May throw; callers of close must handle the checked Exception.
     */
    public void close() throws Exception;
}
