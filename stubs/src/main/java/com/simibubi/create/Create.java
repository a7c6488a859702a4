// Stand-in for Create's main class: its global railway manager and the trains it holds.
package com.simibubi.create;

import com.simibubi.create.content.trains.entity.Train;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Create {
    public static final GlobalRailwayManager RAILWAYS = new GlobalRailwayManager();

    private Create() {
    }

    public static final class GlobalRailwayManager {
        public final Map<UUID, Train> trains = new HashMap<>();
    }
}
