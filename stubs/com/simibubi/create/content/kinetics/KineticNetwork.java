// Stand-in for Create's KineticNetwork: the stress each member applies.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.HashMap;
import java.util.Map;

public final class KineticNetwork {
    public final Map<KineticBlockEntity, Float> members = new HashMap<>();

    public void updateStressFor(KineticBlockEntity blockEntity, float stress) {
        members.put(blockEntity, stress);
    }
}
