/*
 * Builds and routes the time-chart settings pages. The four-argument constructor creates five page
 * composites on one parent, all sharing the same element and chart type. addParticularComposite
 * hangs five child nodes coded 701 to 705 under a tree node, and findParticularComposite maps a
 * selected node's code back to its page, so the codes in both methods must stay in step.
 * saveConfig casts each page to IChartComposite and has it write its own settings. It needs the
 * four-argument constructor, because the no-argument one leaves every page null.
 */
package com.callavel.ui.chart.property.config.composite.time;

import com.callavel.studio.ui.editors.xui.XuiElement;
import com.callavel.ui.chart.property.config.composite.IChartComposite;
import com.callavel.ui.chart.property.config.composite.IChartCompositeContainer;
import com.callavel.ui.chart.property.config.treeviewer.ChartTreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 时间图 细节设置;展现窗体;
 * 
 */
public class ChartTimeCompositeContainer implements IChartCompositeContainer {

    /**
     * Pages are held as plain Composite, but saveConfig casts each one to IChartComposite, so any
     * page stored here must implement that interface or saving throws ClassCastException.
     */
    private Composite generalComposite;  //通用设置
    private Composite classComposite;  //分类轴设置
    private Composite dataComposite; //数据轴设置
    private Composite markerComposite; //警戒线设置
    private Composite mapComposite; //热点设置

    /**
     * 构造函数
     */
    public ChartTimeCompositeContainer(){
        
    }
    
    /**
     * Every page gets the same parent, style, element and chart type, so all five edit the same
     * XML element for the same chart type.
     */
    public ChartTimeCompositeContainer(Composite parent, int style, XuiElement element, String chartType) {
        this.generalComposite = new ChartTimeGeneralComposite(parent, style, element,chartType);
        this.classComposite=new ChartTimeClassComposite(parent, style, element,chartType);
        this.dataComposite=new ChartTimeDataComposite(parent, style, element, chartType);
        this.markerComposite=new ChartTimeMarkerComposite(parent, style, element, chartType);
        this.mapComposite=new ChartTimeMapComposite(parent, style, element, chartType);
    }

    @Override
    public void addParticularComposite(ChartTreeNode node) {
        // The codes given here are the only link to the pages: findParticularComposite must
        // recognise each one, or selecting that node yields null.
        ChartTreeNode chart1 = new ChartTreeNode("701", "其他");
        ChartTreeNode chart2 = new ChartTreeNode("702", "分类轴");
        ChartTreeNode chart3 = new ChartTreeNode("703", "数据轴");
        ChartTreeNode chart4= new ChartTreeNode("704", "警戒线");
        ChartTreeNode chart5=new ChartTreeNode("705", "热点");

        // Nodes are added in display order: class axis, data axis, marker line, hotspot, and then
        // 701 last. The general page therefore appears at the end even though it has the lowest
        // code.
        List<ChartTreeNode> childList = new ArrayList<ChartTreeNode>();
        childList.add(chart2);
        childList.add(chart3);
        childList.add(chart4);
        childList.add(chart5);
        childList.add(chart1);

        node.setChildren(childList);       
    }

    @Override
    public Composite findParticularComposite(String code) { 
       // Any code not matched below returns null. A null code throws NullPointerException at the
       // first equalsIgnoreCase call.
       Composite comosite=null;     
       // Both "70" and "702" resolve to the class-axis page. For purely numeric codes,
       // equalsIgnoreCase behaves like equals.
       if(code.equalsIgnoreCase("70")||code.equalsIgnoreCase("702")){
           comosite=this.classComposite;
       }else if(code.equalsIgnoreCase("701")){
           comosite=this.generalComposite;
       }else if(code.equalsIgnoreCase("703")){
           comosite=this.dataComposite;
       }else if(code.equalsIgnoreCase("704")){
           comosite=this.markerComposite;
       }else if(code.equalsIgnoreCase("705")){
           comosite=this.mapComposite;
       }
       return comosite;
    }
    
    /**
     * 保存设置
     */
    @Override
    public void saveConfig() {
        
        ((IChartComposite)this.generalComposite).saveSelfConfig();
        ((IChartComposite)this.classComposite).saveSelfConfig();
        ((IChartComposite)this.dataComposite).saveSelfConfig();
        ((IChartComposite)this.markerComposite).saveSelfConfig();
        ((IChartComposite)this.mapComposite).saveSelfConfig();
    }
 
}
