// Stand-in for the host's GoalSelector (Minecraft), which no registry here serves; the stand-in's mobs get no goals.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<Object> goals = new ArrayList<>();

    public void removeAllGoals(Predicate<Object> filter) {
        goals.removeIf(filter);
    }
}
