// Stand-in for gRPC's LoadBalancerProvider as the strategy copy names it: getName() policy name,
// getWeight() priority, isEnabled() availability.
package balancer;

public abstract class LoadBalancer {
    public abstract String getName();

    public abstract int getWeight();

    public abstract boolean isEnabled();
}
