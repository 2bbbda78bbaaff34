/*
 * Builds the coloring palette's list of paint tools once, in the constructor, from the picture
 * engine, and binds each tool to a PaintColorView item sized by the pen dimensions. In the art
 * runtime the brushes come from painted regions and finished ones are locked. Otherwise they come
 * from the engine's steps, are locked when complete and are registered as progress listeners. An
 * eraser is put first when the sandbox is displayable. indexOfItem and findAvailablePosition let
 * callers find an item by step or move to the next unfinished brush.
 */
package com.norsalix.game.colorfy.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PaintPiece;
import com.norsalix.game.colorfy.model.picturedata.data.PicProgress;
import com.norsalix.game.colorfy.painting.tool.BrushTool;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.painting.tool.ToolFactory;
import com.norsalix.game.colorfy.painting.tool.ToolType;
import com.norsalix.game.colorfy.painting.tool.WipeTool;
import com.norsalix.game.colorfy.painting.view.PaintColorView;

import java.util.ArrayList;
import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Order here is the palette's display order; positions from indexOfItem and
     * findAvailablePosition index into it.
     */
    private List<PaintTool> items = new ArrayList<>();
    private Context context;
    private PaintColorView.BrushPenListener brushListener;
    private int penWidth;
    private int penHeight;

    public PaletteAdapter(Context context, PictureEngine engine) {
        this.context = context;
        penWidth = context.getResources().getDimensionPixelSize(R.dimen.pen_width);
        penHeight = context.getResources().getDimensionPixelSize(R.dimen.pen_height);

        buildItems(engine);
    }

    private void buildItems(PictureEngine pictureEngine) {
        List<PicProgress> paintedRegions = pictureEngine.getPaintedRegions();
        int size = paintedRegions.size();

        if(AppUtil.isArtRuntime()){
            int finishCount = 0;

            // Finished brushes are appended; with isPenAutoDisappear() unfinished ones go before them
            for(int i=0; i<size; i++) {
                BrushTool brushTool = ToolFactory.createTool(BrushTool.class);
                brushTool.setPicture(paintedRegions.get(i));
                if(brushTool.getPicture().isFinished()) {
                    brushTool.setLocked(true);
                    ++finishCount;
                    items.add(brushTool);
                } else if(GameConfig.isPenAutoDisappear()){
                    // Inserting at items.size() - finishCount keeps unfinished brushes ahead of
                    // finished ones, e.g. regions done A, open B, done C, open D give [A], then
                    // [B,A], then [B,A,C], then B,D,A,C with D inserted at 3 - 2 = 1.
                    items.add(items.size() - finishCount, brushTool);
                } else {
                    items.add(brushTool);
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                BrushTool brushTool = ToolFactory.createTool(BrushTool.class);
                brushTool.setPictureInfo((PaintPiece) pictureEngine.getSteps().get(i));
                if(((PaintPiece) pictureEngine.getSteps().get(i)).isComplete()){
                    brushTool.setLocked(true);
                }
                pictureEngine.addProgressListener(brushTool);
                items.add(brushTool);
            }
        }

        // The eraser goes in at index 0 after all brushes are added, so every brush position
        // shifts up by one.
        if(SandBoxConfig.isSandBoxDisplayable()) {
            WipeTool wipeTool = ToolFactory.createTool(WipeTool.class);
            wipeTool.setPictureInfo(new PaintPiece(0, null));
            // The palette reads every item's progress; the eraser's has no region and no colour.
            wipeTool.setPicture(PicProgress.create(-1, 0, (short) 0));
            items.add(0, wipeTool);
        }
    }

    /**
     * Returns the first item whose progress sequence length equals step, or -1 when none matches.
     */
    public int indexOfItem(int step){
        for(int i=0; i<items.size(); ++i){
            if(items.get(i).getPicture().getSequenceLength() == step){
                return i;
            }
        }
        return -1;
    }

    public List<PaintTool> getItems() {
        return items;
    }

    public void setBrushListener(PaintColorView.BrushPenListener brushListener) {
        this.brushListener = brushListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.coloring_palette_item, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(penWidth, penHeight));
        return new PaletteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the holder's current adapter position instead of the position argument.
        int adapterPosition = holder.getAdapterPosition();
        ((PaletteViewHolder) holder).bind(items.get(adapterPosition), adapterPosition);
    }

    /**
     * Keeps currIndex while the engine reports itself valid. Otherwise it walks forward from
     * currIndex + 1, wrapping to 0 past the end, skips non-brush and finished items, and returns
     * the first unfinished brush, or currIndex if a full circle finds none. E.g. four items with
     * currIndex 2: item 3 is finished, the walk wraps to 0, skips the eraser there and returns 1
     * when item 1 is unfinished.
     */
    public int findAvailablePosition(int currIndex, PictureEngine pictureEngine){
        if(pictureEngine.isValid()){
            return currIndex;
        }
        
        // Search forward, wrapping around, for the next unfinished brush
        for(int i=currIndex+1; i!=currIndex; ){
            if(i > items.size() - 1){
                i=0;
                continue;
            }
            PaintTool tool = items.get(i);
            if(tool.getType() != ToolType.Brush){
                ++i;
                continue;
            }
            if(!tool.getPicture().isFinished()) {
                currIndex = i;
                break;
            }
            ++i;
        }
        return currIndex;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for an index at or past the end of the list.
     */
    public PaintTool getItem(int index){
        if(index >= items.size()){
            return null;
        }
        return items.get(index);
    }


    /**
     * The listener is taken from brushListener when the holder is created, so setBrushListener has
     * to be called before any holders are created.
     */
    class PaletteViewHolder extends RecyclerView.ViewHolder {
        PaintColorView paletteView;
        @SuppressLint("ClickableViewAccessibility")
        PaletteViewHolder(View itemView) {
            super(itemView);
            paletteView = itemView.findViewById(R.id.color_index);
            paletteView.setBrushPenItemListener(brushListener);
        }

        public void bind(PaintTool paintTool, int position) {
            paletteView.setPen(paintTool);
        }
    }

}
