// Stand-in for Create's Train: the public state that the mod reads.
package com.simibubi.create.content.trains.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class Train {
    public UUID id;
    public Component name;
    public boolean derailed;
    public boolean invalid;
    public int carriageWaitingForChunks = -1;
    public Double speedBeforeStall;
    public double speed;
    public double targetSpeed;

    public Train(UUID id, Component name) {
        this.id = id;
        this.name = name;
    }
}
