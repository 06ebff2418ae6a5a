// Stand-in for Minecraft's NoiseRouter (class_6953): the density functions of a dimension's terrain.
package net.minecraft;

public record class_6953(class_6910 comp_424, class_6910 comp_428, class_6910 comp_429, class_6910 comp_430,
        class_6910 comp_487) {
}
