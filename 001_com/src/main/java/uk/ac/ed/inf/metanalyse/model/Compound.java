package uk.ac.ed.inf.metanalyse.model;

/**
 * A compound vertex of the model; it is joined only to reactions.
 */
public class Compound extends ModelVertex {

    /**
     * Static, so every compound reports the same type.
     */
    public static final Model.VertexType type = Model.VertexType.COMPOUND;

    public Model.VertexType getType() {
        return type;
    }
}
