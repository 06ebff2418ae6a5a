package fr.belvalia.worldfinder.client.map;

/** Worker budgets that keep Minecraft's main client threads responsive. */
public final class WorldFinderWorkerBudget {
    private WorldFinderWorkerBudget() {}

    public static int structureWorkers(int availableProcessors) {
        int processors = Math.max(1, availableProcessors);
        // One worker per three processors, between 1 and 4. For example, 2 processors give 1, 8
        // give 2 and 12 give 4.
        return Math.max(1, Math.min(4, processors / 3));
    }

    /**
     * Biome tiles compete with structure search for the same CPUs. With at least
     * three processors, one is kept for Minecraft's render/main threads; the rest,
     * after the structure workers and up to four, go to biome sampling, rather
     * than letting the map planner use every core. A two-core client therefore
     * samples one tile at a time.
     */
    public static int biomeWorkers(int availableProcessors) {
        int processors = Math.max(1, availableProcessors);
        int reservedForMinecraft = processors >= 3 ? 1 : 0;
        int remaining = processors - structureWorkers(processors) - reservedForMinecraft;
        // For example, 8 processors give 8-2-1=5, capped at 4. Four processors give 4-1-1=2, and 2
        // processors give 2-1-0=1.
        return Math.max(1, Math.min(4, remaining));
    }
}
