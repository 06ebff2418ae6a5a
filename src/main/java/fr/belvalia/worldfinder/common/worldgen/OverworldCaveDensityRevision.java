/*
 * Lists the overworld cave density revisions: a baseline and one alternative.
 */
package fr.belvalia.worldfinder.common.worldgen;

public enum OverworldCaveDensityRevision {
    BASELINE,
    SULFUR_CAVES_26_2
}
