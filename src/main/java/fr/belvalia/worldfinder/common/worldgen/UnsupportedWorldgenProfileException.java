/*
 * Unchecked exception for an unsupported worldgen profile, also catchable as
 * IllegalArgumentException.
 */
package fr.belvalia.worldfinder.common.worldgen;

public final class UnsupportedWorldgenProfileException extends IllegalArgumentException {
    public UnsupportedWorldgenProfileException(String message) {
        super(message);
    }
}
