/*
 * Holds a metabolic network as a directed graph whose vertices are compounds and reactions, with
 * edges running only between a compound and a reaction. Every vertex added is also recorded in a
 * per-type set and a per-type name map, which initialize creates and registers under the matching
 * VertexType; the lookups, removals, SIF export and in/out marking all read these collections.
 * Genes are kept by name, created on first request, and attached to reactions as regulators; copy
 * rebuilds those links in the copied model. getDiGraph and getUGraph derive a compound-only graph
 * in which each reaction becomes substrate-to-product edges.
 */
package uk.ac.ed.inf.metanalyse.model;

import edu.uci.ics.jung.algorithms.transformation.DirectionTransformer;
import edu.uci.ics.jung.exceptions.ConstraintViolationException;
import edu.uci.ics.jung.graph.ArchetypeGraph;
import edu.uci.ics.jung.graph.ArchetypeVertex;
import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.Edge;
import edu.uci.ics.jung.graph.UndirectedGraph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.StringLabeller;
import edu.uci.ics.jung.graph.decorators.StringLabeller.UniqueLabelException;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;
import edu.uci.ics.jung.graph.impl.SparseVertex;
import edu.uci.ics.jung.graph.impl.UndirectedSparseGraph;
import edu.uci.ics.jung.utils.Pair;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implemented as graph, extended JUNGs {@link edu.uci.ics.jung.graph.DirectedGraph}.
 * 
 */
public class Model extends DirectedSparseGraph implements Serializable {

    static public enum VertexType {
        COMPOUND, REACTION
    }

    /**
     * Reads and writes each vertex's name under NameDecorator's default key; it keys the name maps
     * and labels the vertices.
     */
    public static NameDecorator nd = new NameDecorator();

    /**
     * Uses the same user-data key as Reaction.PROTEIN_CLASS.
     */
    public static NameDecorator ec = new NameDecorator("uk.ac.ed.inf.metanalyse.proteinClass");

    /**
     * Uses the same key as Reaction.ALIAS; toSIF writes reactions by this value.
     */
    public static NameDecorator ra = new NameDecorator("uk.ac.ed.inf.metanalyse.alias");

    /**
     * Marks a compound with "TRUE" when markInSet finds its name in the given set.
     */
    public static NameDecorator inC = new NameDecorator("uk.ac.ed.inf.metanalyse.INCompound");

    public static NameDecorator outC = new NameDecorator("uk.ac.ed.inf.metanalyse.OUTCompound");

    /**
     * Same object that nodeSets holds under REACTION, so updates through either are seen by both.
     */
    Set<Reaction> reactList;

    Set<Compound> compoundList;

    /**
     * Maps each VertexType to its vertex set, letting addVertex pick the set from the vertex's own
     * getType.
     */
    Map nodeSets;

    /**
     * Maps each VertexType to its name-to-vertex map, which is either compounds or reactions.
     */
    Map nodeMaps;

    Map<String, Gene> genes;

    Map<String, Compound> compounds;

    Map<String, Reaction> reactions;


    /**
     * Any edge that is not a ModelEdge is replaced by a new ModelEdge between the same endpoints
     * with stoichiometry "1", so the compound-reaction type check always runs; the user data of
     * the edge passed in is not carried over.
     */
    @Override
    public Edge addEdge(Edge e) {
        if (!(e instanceof ModelEdge)) {
            ModelEdge me = new ModelEdge((ModelVertex) e.getEndpoints().getFirst(), (ModelVertex) e.getEndpoints()
                                                                                                   .getSecond());
            return super.addEdge(me);
        }
        return super.addEdge(e);
    }


    public Edge addModelEdge(ModelVertex from, ModelVertex to) {
        return addModelEdge(from, to, "1");
    }


    /**
     * The ModelEdge constructor throws IllegalArgumentException when both vertices have the same
     * type, e.g. two compounds.
     */
    public Edge addModelEdge(ModelVertex from, ModelVertex to, String stoich) {
        ModelEdge e = new ModelEdge(from, to, stoich);
        return super.addEdge(e);
    }

    /**
     * Every plain vertex is cast to ModelVertex so that it goes through the bookkeeping in
     * addVertex(ModelVertex).
     */
    public Vertex addVertex(Vertex v) {
        addVertex((ModelVertex) v);
        return v;
    }

    /**
     * Creates and records a gene the first time its name is asked for, so this never returns null
     * and repeated calls return the same Gene.
     */
    public Gene getGene(String name) {
        if (!genes.containsKey(name)) {
            Gene g = new Gene(name);
            g.setParent(this);
            genes.put(name, g);
        }
        return genes.get(name);
    }

    public Map<String, Compound> getCompounds() {
        return compounds;
    }

    public Map<String, Reaction> getReactions() {
        return reactions;
    }

    /**
     * A vertex already present in either type set is rejected. The name key is the nd name or, if
     * none is set, toString; a second vertex of the same type and name replaces the first in the
     * name map, while both remain in the set. The same name is then tried as the label, falling
     * back to toString if another vertex holds it.
     */
    public Vertex addVertex(ModelVertex mv) {
        for (VertexType t : VertexType.values()) {
            if (((Set) nodeSets.get(t)).contains(mv)) {
                throw new IllegalArgumentException("Vertex " + nd.getValue(mv) + " already exists as " + t.toString());
            }
        }
        super.addVertex(mv);
        ((Set) nodeSets.get(mv.getType())).add(mv);
        String n = nd.getValue(mv);
        if (n == null)
            n = mv.toString();
        ((Map) nodeMaps.get(mv.getType())).put(n, mv);

        try {
            StringLabeller.getLabeller(this).setLabel(mv, n);
        } catch (UniqueLabelException e) {
            try {
                StringLabeller.getLabeller(this).setLabel(mv, mv.toString());
            } catch (UniqueLabelException e1) {
                e1.printStackTrace();
            }
        }
        return mv;
    }


    /**
     * Must run before any vertex is added, since addVertex, the lookups and the removals all
     * dereference these collections.
     */
    protected void initialize() {
        super.initialize();
        reactList = new HashSet<Reaction>();
        compoundList = new HashSet<Compound>();
        nodeSets = new HashMap();
        nodeSets.put(VertexType.COMPOUND, compoundList);
        nodeSets.put(VertexType.REACTION, reactList);
        compounds = new HashMap<String, Compound>();
        reactions = new HashMap<String, Reaction>();
        nodeMaps = new HashMap();
        nodeMaps.put(VertexType.COMPOUND, compounds);
        nodeMaps.put(VertexType.REACTION, reactions);
        genes = new HashMap<String, Gene>();

    }


    /**
     * The graph copy supplies the vertices and edges; gene links are rebuilt after it because they
     * live outside the graph. Each gene is copied and re-parented to the copy, and every reaction
     * it regulates is found in the copy by getEqualVertex and registered again under the same
     * agent names. A reaction with no counterpart is reported on standard output and skipped.
     */
    public ArchetypeGraph copy() {
        Model cpy = (Model) super.copy();

        for (Iterator iter = genes.keySet().iterator(); iter.hasNext();) {
            String geneName = (String) iter.next();
            Gene gene = getGene(geneName);
            Gene newGene = gene.copy();
            newGene.setParent(cpy);
            cpy.genes.put(geneName, newGene);
            if (gene.reactions != null) {
                for (Iterator iterator = gene.reactions.keySet().iterator(); iterator.hasNext();) {
                    Reaction r = (Reaction) iterator.next();
                    List agents = (List) gene.reactions.get(r);
                    Reaction newR = (Reaction) r.getEqualVertex(cpy);
                    if (newR == null) {
                        System.out.println("Reaction on the basis of gene " + gene.getName() + " is not copied: " + r.getUserDatum(Reaction.EQUATION));
                        continue;
                    }
                    for (Iterator itr = agents.iterator(); itr.hasNext();) {
                        String ag = (String) itr.next();
                        newR.addRegulator(ag, newGene);
                    }
                }
            }
        }
        return cpy;
    }

    public UndirectedGraph getUGraph() {
        return DirectionTransformer.toUndirected(getDiGraph(), false);
    }


    /**
     * Looks up the vertex made for this compound, creating and caching one in vertexMap on first
     * use so each compound maps to a single vertex.
     */
    private ArchetypeVertex createUVertex(UndirectedSparseGraph graph, HashMap vertexMap, Compound template) {
        ArchetypeVertex uSbstr = (ArchetypeVertex) vertexMap.get(template);
        if (uSbstr == null) {
            uSbstr = new SparseVertex();
            uSbstr.importUserData(template);
            graph.addVertex((Vertex) uSbstr);
            vertexMap.put(template, uSbstr);
        }
        return uSbstr;
    }


    /**
     * Projects the model onto compounds: every compound gets a vertex, and each reaction adds an
     * edge from each of its substrates to each of its products carrying the reaction's user data.
     * For example, substrates A and B with product C give A→C and B→C. When several reactions link
     * the same pair, only the first reaction met keeps the edge, because of the findEdge check and
     * the simple-edge constraint, whose violation is ignored.
     */
    public DirectedGraph getDiGraph() {
        DirectedSparseGraph ug = new DirectedSparseGraph();
        Collection edge_predicates = ((ArchetypeGraph) ug).getEdgeConstraints();
        edge_predicates.add(SIMPLE_EDGE);

        Map m = new HashMap();

        // Copies compounds first so that ones with no reactions still appear in the result.
        for (Iterator iter = compoundList.iterator(); iter.hasNext();) {
            Compound c = (Compound) iter.next();
            ArchetypeVertex uSbstr = (ArchetypeVertex) c.getEqualVertex(ug);
            if (uSbstr == null)
                uSbstr = c.copy(ug);
        }

        for (Iterator iter = reactList.iterator(); iter.hasNext();) {
            Reaction re = (Reaction) iter.next();
            Set substr = re.getPredecessors();
            Set prod = re.getSuccessors();

            for (Iterator iterator = substr.iterator(); iterator.hasNext();) {
                Compound sbstr = (Compound) iterator.next();
                ArchetypeVertex uSbstr = sbstr.getEqualVertex(ug);
                if (uSbstr == null)
                    uSbstr = sbstr.copy(ug);

                for (Iterator iterator1 = prod.iterator(); iterator1.hasNext();) {
                    Compound prdct = (Compound) iterator1.next();
                    ArchetypeVertex uPrdct = (ArchetypeVertex) prdct.getEqualVertex(ug);
                    if (uPrdct == null)
                        uPrdct = prdct.copy(ug);
                    if (uSbstr.findEdge(uPrdct) == null) {
                        DirectedSparseEdge e = new DirectedSparseEdge((Vertex) uSbstr, (Vertex) uPrdct);
                        e.importUserData(re);

                        try {
                            ug.addEdge(e);
                        } catch (ConstraintViolationException e1) {
                        }
                    }
                }
            }
        }
        return ug;
    }

    /**
     * Returns the live key set of the gene map, not a copy.
     */
    public Set<String> getGeneNames() {
        return genes.keySet();
    }

    public Collection<Gene> getGenes() {
        return genes.values();
    }

    public Set<Compound> getCompoundList() {
        return Collections.unmodifiableSet(compoundList);
    }

    public Compound getCompound(String n) {
        return (Compound) compounds.get(n);
    }


    public Set<Reaction> getReactList() {
        return Collections.unmodifiableSet(reactList);
    }

    public Reaction getReact(String n) {
        return (Reaction) reactions.get(n);
    }

    /**
     * Sends compounds and reactions to their own overloads, which also update the type set and
     * name map.
     */
    public void removeVertex(Vertex v) {
        if (v instanceof Compound)
            removeVertex((Compound) v);
        else if (v instanceof Reaction)
            removeVertex((Reaction) v);
        else
            super.removeVertex(v);
    }


    /**
     * Regulators are detached first so knocking out a gene no longer notifies the removed
     * reaction. The name maps are updated here as well.
     */
    public void removeVertex(Reaction v) {
        v.removeRegulators();
        super.removeVertex(v);
        reactList.remove(v);
        reactions.values().remove(v);
    }

    /**
     * values().remove drops one name entry that maps to this compound.
     */
    public void removeVertex(Compound v) {
        super.removeVertex(v);
        compoundList.remove(v);
        compounds.values().remove(v);
    }


    /**
     * Lists each compound and reaction name with its degree, i.e. the number of reactions or
     * compounds it is linked to.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("\nCompounds:\n");
        Set<String> comName = compounds.keySet();
        for (String n : comName) {
            sb.append(n).append("\t").append(compounds.get(n).degree()).append("\n");
        }
        sb.append("Reactions:\n");
        Set<String> reName = this.reactions.keySet();
        for (String n : reName) {
            sb.append(n).append("\t").append(reactions.get(n).degree()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Writes one line per edge: compound→reaction as "name\tcr\talias" and reaction→compound as
     * "alias\trc\tname". For example, an edge from compound "glc" to a reaction with alias "R1"
     * gives "glc\tcr\tR1". Both endpoints are cast, relying on every edge joining a compound and a
     * reaction.
     */
    public String toSIF() {
        StringBuffer sb = new StringBuffer();
        Set ed = getEdges();
        for (Iterator iter = ed.iterator(); iter.hasNext();) {
            Edge e = (Edge) iter.next();
            Pair p = e.getEndpoints();
            Object f = p.getFirst();
            Object s = p.getSecond();
            if (f instanceof Compound) {
                Compound c = (Compound) f;
                Reaction r = (Reaction) s;
                String rn = ra.getValue(r);
                sb.append(nd.getValue(c)).append("\tcr\t").append(rn).append("\n");
            } else {
                Compound c = (Compound) s;
                Reaction r = (Reaction) f;
                String rn = ra.getValue(r);
                sb.append(rn).append("\trc\t").append(nd.getValue(c)).append("\n");
            }
        }
        return sb.toString();
    }


    /**
     * Flushes the writer but leaves it open; closing it is the caller's job.
     */
    public String toSIF(FileWriter fw) throws IOException {
        String s = toSIF();
        fw.write(s);
        fw.flush();
        return s;
    }


    public void markInSet(Set<String> in) {
        markSet(in, inC);
    }

    public void markOutSet(Set<String> in) {
        markSet(in, outC);
    }

    /**
     * Only the compound's name is trimmed before the lookup; set entries must already be trimmed,
     * and compounds without a name are skipped.
     */
    void markSet(Set<String> set, NameDecorator decrator) {

        for (Iterator iter = compoundList.iterator(); iter.hasNext();) {
            Compound c = (Compound) iter.next();
            String s = nd.getValue(c);
            if (s != null && set.contains(s.trim())) {
                decrator.setValue("TRUE", c);
            }
        }
    }
}
