package strategy;

import io.grpc.LoadBalancerProvider;

/**
 * Fixed policy: always enabled, priority 5, registered under the name round_robin.
 */
public final class RoundRobinPolicy extends LoadBalancerProvider
{
    @Override
    public String getPolicyName()
    {
        return "round_robin";
    }

    @Override
    public int getPriority()
    {
        return 5;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }
}
