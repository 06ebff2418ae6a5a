package fr.belvalia.worldfinder.client.map;

/** Distinguishes one failed addon-supervised scan from a vanilla reader miss without exposing resolver exceptions. */
final class AddonStructureScanFailedException extends RuntimeException {
    /**
     * No cause is attached, so resolver exceptions stay out of this exception and its stack trace.
     */
    AddonStructureScanFailedException(StructureScanKey key) {
        super("One or more addon resolvers failed while scanning " + key);
    }
}
