// Stand-in for gRPC's LoadBalancerProvider, with the members the strategy copy overrides (gRPC is
// not on the classpath, and its newLoadBalancer() is not in the copy).
package io.grpc;

public abstract class LoadBalancerProvider {
    public abstract String getPolicyName();

    public abstract int getPriority();

    public abstract boolean isAvailable();
}
