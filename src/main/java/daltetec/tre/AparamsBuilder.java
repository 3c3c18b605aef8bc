package daltetec.tre;

import daltetec.tre.TRE.regaparams_t;

/**
 * Builds the approximate matching cost parameters passed to tre_regawexec. Unset values keep
 * the regaparams_t defaults.
 */
public class AparamsBuilder {

    private final regaparams_t.ByValue params = new regaparams_t.ByValue();

    public AparamsBuilder cost_ins(int v) { params.cost_ins = v; return this; }

    public AparamsBuilder cost_del(int v) { params.cost_del = v; return this; }

    public AparamsBuilder cost_subst(int v) { params.cost_subst = v; return this; }

    public AparamsBuilder max_cost(int v) { params.max_cost = v; return this; }

    public AparamsBuilder max_ins(int v) { params.max_ins = v; return this; }

    public AparamsBuilder max_del(int v) { params.max_del = v; return this; }

    public AparamsBuilder max_subst(int v) { params.max_subst = v; return this; }

    public AparamsBuilder max_err(int v) { params.max_err = v; return this; }

    /** A new copy on each call, so one builder can serve several matchers. */
    public regaparams_t.ByValue build() {
        return params.copy();
    }
}
