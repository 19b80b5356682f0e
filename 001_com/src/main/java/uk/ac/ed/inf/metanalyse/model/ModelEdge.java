/*
 * Directed edge between a compound and a reaction that carries a stoichiometry string, "1" unless
 * given. The constructors reject edges whose endpoints share a VertexType, and copy moves an edge
 * into another Model by rewiring a clone to the equivalent vertices found there.
 */
package uk.ac.ed.inf.metanalyse.model;

import edu.uci.ics.jung.exceptions.FatalException;
import edu.uci.ics.jung.graph.ArchetypeEdge;
import edu.uci.ics.jung.graph.ArchetypeGraph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.utils.Pair;

public class ModelEdge extends DirectedSparseEdge {

    private String stoichiometry = "1";

    /**
     * Vertices that are not ModelVertex fail the cast with ClassCastException.
     */
    public ModelEdge(Vertex from, Vertex to) {
        this((ModelVertex) from, (ModelVertex) to);
    }

    public ModelEdge(ModelVertex from, ModelVertex to, String stoich) {
        this(from, to);
        setStoichiometry(stoich);
    }

    public ModelEdge(ModelVertex from, ModelVertex to) {
        super(from, to);
        if (from.getType().equals(to.getType()))
            throw new IllegalArgumentException("Link vertices of the same type is not allowed: " + from.getType() + " -> " + to.getType());
    }


    /**
     * Into a Model, the clone keeps the stoichiometry and is pointed at the target's equivalents
     * of both endpoints, so those vertices must be copied first. Targets of any other graph type
     * use the library's edge copy.
     */
    public ArchetypeEdge copy(ArchetypeGraph newGraph) {
        if (newGraph == getGraph())
            throw new IllegalArgumentException("Source and destination graphs must be different");

        if (!(newGraph instanceof Model))
            return super.copy(newGraph);

        Pair ends = this.getEndpoints();
        ModelVertex eFrom = (ModelVertex) ends.getFirst();
        ModelVertex eTo = (ModelVertex) ends.getSecond();

        ModelVertex from = (ModelVertex) eFrom.getEqualVertex(newGraph);
        ModelVertex to = (ModelVertex) eTo.getEqualVertex(newGraph);

        if (from == null || to == null)
            throw new IllegalArgumentException("Cannot create edge: source edge's incident vertices have no equivalents in target graph");

        if (from.getGraph() != newGraph)
            throw new FatalException("Unexpected error: 'from' vertex is not in target graph");

        if (to.getGraph() != newGraph)
            throw new FatalException("Unexpected error: 'to' vertex is not in target graph");

        if (eFrom.getGraph() == from.getGraph())
            throw new FatalException("Unexpected error: 'from' and 'to' vertices are not in same graph");


        ModelEdge e;
        try {
            e = (ModelEdge) this.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new FatalException("Can't copy edge", cnse);
        }

        // Clears the graph reference inherited from this edge before the clone is attached to the
        // target.
        e.m_Graph = null;
        e.mFrom = from;
        e.mTo = to;
        ((Model) newGraph).addEdge(e);
        // Imports the user data only after the edge has been added to the target.
        e.importUserData(this);

        return e;
    }

    public String getStoichiometry() {
        return stoichiometry;
    }

    public void setStoichiometry(String stoichiometry) {
        this.stoichiometry = stoichiometry;
    }
}
