/*
 * Common base of the model's vertices: each subclass reports a VertexType, which Model uses to
 * file the vertex and ModelEdge uses to forbid same-type links. copy into another Model clones the
 * vertex, resets its per-vertex state with initialize, imports its user data and adds it through
 * Model.addVertex so the name maps stay in step.
 */
package uk.ac.ed.inf.metanalyse.model;

import edu.uci.ics.jung.exceptions.FatalException;
import edu.uci.ics.jung.graph.ArchetypeGraph;
import edu.uci.ics.jung.graph.ArchetypeVertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseVertex;

abstract public class ModelVertex extends DirectedSparseVertex {

    public ArchetypeVertex copy(ArchetypeGraph newGraph) {
        if (!(newGraph instanceof Model) || !(this.getGraph() instanceof Model)) {
            return super.copy(newGraph);
        }
        Model mdl = (Model) newGraph;
        if (newGraph == getGraph())
            throw new IllegalArgumentException("Source and destination graphs must be different");

        ModelVertex v;
        try {
            v = (ModelVertex)clone();
            v.initialize();
            v.importUserData(this);
            mdl.addVertex(v);
        } catch (CloneNotSupportedException cne) {
            throw new FatalException("Can't copy vertex ", cne);
        }
        return v;
    }

    public abstract Model.VertexType getType();

}
