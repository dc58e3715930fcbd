package TelviNex;

/**
 * Both arrays are passed per triangle; the implementing class defines their layout.
 */
public interface AETriangleListAccess {
	
	/*
	 * positions:  List of Vertices per Tri
	 * attributes: List of Attributes per Tri 
	 */
	public void set(int positions[], int attributes[]);
}
