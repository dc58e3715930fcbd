package TelviNex;

/**
 * Both arrays are passed per triangle; the implementing class defines their layout.
 */
public interface AETriangleListAccess {
	
	/*
	 * p_triVertIndices:  List of Vertices per Tri
	 * p_Normals:		 List of Normals per Tri 
	 */
	public void set(int p_triVertIndices[], int p_Normals[]);
}
