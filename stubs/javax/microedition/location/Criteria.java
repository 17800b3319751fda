/*
 * Stand-in for the JSR-179 Location API class of the same name, which MicroEmulator lacks.
 * The project asks for a provider with default criteria only, so it holds nothing.
 */
package javax.microedition.location;

/**
 * Holds no settings, unlike JSR-179's Criteria.
 */
public class Criteria {
}
