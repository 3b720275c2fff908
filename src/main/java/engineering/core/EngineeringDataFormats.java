package engineering.core;

/** The engineering data formats that a requestor works with. */
public interface EngineeringDataFormats {
}
