/*
 * Sorts sessions supplied by the provider into ids whose view passed a check and ids whose view
 * failed, and records view-to-id and obstruction-to-ids maps for later lookup. c() fills these
 * structures, a(View) and b(View) each hand out a mapping once and then drop it, c(View)
 * classifies a view, and d() clears everything for the next pass. The root-view set grows with
 * every ancestor chain that passes d(View), and the flag set by e() changes how views outside that
 * set are classified.
 */
package com.aldevio.avid.library.a.i;

import android.view.View;
import android.view.ViewParent;

import com.aldevio.avid.library.a.g.e;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class a_2
{
    /**
     * Read and removed by a(View). When two sessions share a view, the later put in c() replaces
     * the earlier id.
     */
    private final HashMap<View, String>        b          = new HashMap<>();
    /**
     * Each list collects session ids in insertion order and keeps duplicates. b(View) sorts a list
     * and removes it when it hands it out.
     */
    private final HashMap<View, ArrayList<String>> c_3 = new HashMap<>();
    /**
     * Grows with every chain that passes d(View) and is emptied only by d().
     */
    private final HashSet<View>    d           = new HashSet<>();
    private final HashSet<String>    e_3        = new HashSet<>();
    private final HashSet<String>    f      = new HashSet<>();
    private final com.aldevio.avid.library.a.e.a_2 a;
    /**
     * False until e() is called; d() resets it.
     */
    private boolean             g;

    public a_2(com.aldevio.avid.library.a.e.a_2 sessionProvider)
    {
        this.a = sessionProvider;
    }

    public HashSet<String> a()
    {
        return e_3;
    }

    public HashSet<String> b()
    {
        return f;
    }

    public void c()
    {
        // Sessions where session.g() is false or whose view is null are recorded in neither e_3
        // nor f.
        for (com.aldevio.avid.library.a.f.a.a_2 session : a.b())
        {
            View view = session.d();
            if (!session.g() || view == null)
            {
                continue;
            }
            if (!d(view))
            {
                f.add(session.c());
                continue;
            }
            e_3.add(session.c());
            b.put(view, session.c());
            a(session);
        }
    }

    // A view qualifies only if it has window focus and every view up its parent chain passes the check;
    // the whole chain is then remembered as root views.
    private boolean d(View view)
    {
        if (!view.hasWindowFocus())
        {
            return false;
        }

        // Chain members go into a local set first, so a chain that fails partway up adds nothing
        // to the shared root set.
        HashSet<View> viewRoots = new HashSet<>();
        do
        {
            if (!e.a(view))
            {
                return false;
            }
            viewRoots.add(view);
            ViewParent parent = view.getParent();
            // The walk ends at the first parent that is not a View.
            view = parent instanceof View ? (View) parent : null;
        }
        while (view != null);

        d.addAll(viewRoots);
        return true;
    }

    private void a(com.aldevio.avid.library.a.f.a.a_2 session)
    {
        for (com.aldevio.avid.library.a.j.b obstruction : session.j().a())
        {
            // Only obstructions whose b() is false are recorded. The cast throws
            // ClassCastException if a() does not return a View.
            if (!obstruction.b())
            {
                a((View) obstruction.a(), session);
            }
        }
    }

    private void a(View obstruction, com.aldevio.avid.library.a.f.a.a_2 session)
    {
        ArrayList<String> ids = c_3.get(obstruction);
        if (ids == null)
        {
            ids = new ArrayList<>();
            c_3.put(obstruction, ids);
        }
        ids.add(session.c());
    }

    /**
     * Resets the flag together with the maps and sets, so a later c() pass starts from empty
     * state.
     */
    public void d()
    {
        b.clear();
        c_3.clear();
        d.clear();
        e_3.clear();
        f.clear();
        g = false;
    }

    public void e()
    {
        g = true;
    }

    // Returns the id mapped to the view once, then forgets it.
    public String a(View view)
    {
        // Returns null both when no views are mapped and when this view has no id.
        if (b.size() == 0)
        {
            return null;
        }

        String id = b.get(view);
        if (id != null)
        {
            b.remove(view);
        }
        return id;
    }

    public ArrayList<String> b(View view)
    {
        if (c_3.size() == 0)
        {
            return null;
        }

        ArrayList<String> ids = c_3.get(view);
        if (ids != null)
        {
            c_3.remove(view);
            // The sort runs in place on the list just removed, so the caller gets ids in natural
            // String order.
            Collections.sort(ids);
        }
        return ids;
    }

    public c c(View view)
    {
        if (d.contains(view))
        {
            return c.ROOT_VIEW;
        }
        // Example: a view in the root set gives ROOT_VIEW; any other view gives OBSTRUCTION_VIEW
        // after e() and UNDERLYING_VIEW otherwise.
        return g ? c.OBSTRUCTION_VIEW : c.UNDERLYING_VIEW;
    }
}
