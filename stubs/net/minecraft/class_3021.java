// Stand-in for Minecraft's EndCityStructure (class_3021): end cities, which need high island ground.
package net.minecraft;

public class class_3021 extends class_3195 {
    class_3021(class_6885<class_1959> biomes) {
        super(biomes, "end_city", null, Integer.MIN_VALUE, 6);
    }
}
