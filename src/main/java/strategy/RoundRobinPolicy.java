package strategy;

import balancer.LoadBalancer;

/**
 * Fixed policy: always enabled, weight 5, registered under the name round_robin.
 */
public final class RoundRobinPolicy extends LoadBalancer
{
    @Override
    public String getName()
    {
        return "round_robin";
    }

    @Override
    public int getWeight()
    {
        return 5;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
