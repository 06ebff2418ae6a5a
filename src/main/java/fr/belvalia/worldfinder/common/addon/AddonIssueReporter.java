package fr.belvalia.worldfinder.common.addon;

/**
 * Receives add-on failures that were caught so the other add-ons keep working.
 */
@FunctionalInterface
public interface AddonIssueReporter {
    void report(AddonIssue issue);
}
