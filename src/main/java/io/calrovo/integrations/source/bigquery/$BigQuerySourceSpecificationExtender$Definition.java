package io.calrovo.integrations.source.bigquery;

import io.calrovo.cdk.command.FeatureFlag;
import io.calrovo.cdk.spec.IdentitySpecificationExtender;
import io.calrovo.protocol.models.v0.ConnectorSpecification;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * $BeanDefinition class for {@link BigQuerySourceSpecificationExtender}.
 *
 * <p>Generated metadata in this class reflects the following Micronaut annotations declared on the
 * bean's class or constructor:
 *
 * <ul>
 *   <li>{@code io.micronaut.context.annotation.Replaces(bean=IdentitySpecificationExtender.class)}
 *   <li>{@code jakarta.inject.Singleton}
 * </ul>
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $BigQuerySourceSpecificationExtender$Definition extends
    AbstractInitializableBeanDefinitionAndReference {

  /** Predefined annotation metadata for the bean. */
  public static final AnnotationMetadata $ANNOTATION_METADATA =
      new DefaultAnnotationMetadata(Map.of(
          "io.micronaut.context.annotation.Replaces", Map.of(
              "bean", $loadIdentitySpecificationExtenderValue(),
              "value", $loadIdentitySpecificationExtenderValue()),
          "jakarta.inject.Singleton", Map.of()),
          Map.of("jakarta.inject.Scope", Map.of()),
          Map.of("jakarta.inject.Scope", Map.of()),
          Map.of(
              "io.micronaut.context.annotation.Replaces", Map.of(
                  "bean", $loadIdentitySpecificationExtenderValue(),
                  "value", $loadIdentitySpecificationExtenderValue()),
              "jakarta.inject.Singleton", Map.of()),
          Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")), false, false);

  private static final Throwable $FAILURE;

  private static final MethodOrFieldReference $CONSTRUCTOR;

  private static Map $typeArguments;

  private static final PrecalculatedInfo $INFO =
      new PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, false,
          false, false, false);

  static {
    Throwable failCause = null;
    MethodReference constructor = null;
    try {
      constructor =
          new MethodReference(
              BigQuerySourceSpecificationExtender.class, "<init>",
              new Argument<?>[] {
                  Argument.of(
                      Set.class, "featureFlags", new DefaultAnnotationMetadata(
                      Map.of("jakarta.annotation.Nonnull", Map.of()),
                      Map.of(),
                      Map.of(),
                      Map.of("jakarta.annotation.Nonnull", Map.of()),
                      Map.of(), false, false), Argument.of(FeatureFlag.class, "E"))
              },
              new DefaultAnnotationMetadata(
                  Map.of("jakarta.annotation.Nonnull", Map.of()),
                  Map.of(),
                  Map.of(),
                  Map.of("jakarta.annotation.Nonnull", Map.of()),
                  Map.of(), false, false));

      $typeArguments = Map.of(
          "io.calrovo.cdk.spec.SpecificationExtender", new Argument[] {},
          "io.calrovo.integrations.source.bigquery.BigQuerySourceSpecificationExtender", new Argument[] {},
          "kotlin.Function", new Argument[] {Argument.of(ConnectorSpecification.class, "R")},
          "kotlin.jvm.functions.Function1", new Argument[] {
              Argument.of(ConnectorSpecification.class, "P1"),
              Argument.of(ConnectorSpecification.class, "R")
          });
    } catch (Throwable e) {
      failCause = e;
      $typeArguments = null;
    }
    $FAILURE = failCause;
    $CONSTRUCTOR = constructor;
  }

  @Override
  public BeanDefinition load() {
    return new $BigQuerySourceSpecificationExtender$Definition();
  }

  /**
   * The bean is always enabled.
   *
   * @param context The bean context
   * @return The value to indicate whether the bean is enabled
   */
  @Override
  public boolean isEnabled(BeanContext context) {
    return true;
  }

  /**
   * The bean is always enabled.
   *
   * @param context The bean context
   * @param resolutionContext The bean resolution context
   * @return The value to indicate whether the bean is enabled
   */
  @Override
  public boolean isEnabled(BeanContext context, BeanResolutionContext resolutionContext) {
    return true;
  }

  /**
   * The {@code instantiate} method is used to instantiate the object with its associated bean
   * resolution context and the bean context. Typically this {@code instantiate} method calls the
   * corresponding constructor of the bean. If there are no constructor arguments then the
   * instantiate method simply returns a new instance.
   *
   * @param resolutionContext The bean resolution context
   * @param context The context that is used to resolve the bean
   * @return A resolved bean object
   */
  @Override
  public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
    MethodReference $constructor = (MethodReference) $CONSTRUCTOR;
    return new BigQuerySourceSpecificationExtender(
        (java.util.Set)
            super.getBeansOfTypeForConstructorArgument(
                resolutionContext, context, 0, $constructor.arguments[0].getTypeParameters()[0],
                null));
  }

  /**
   * Used to create the bean definition class.
   *
   * @param beanType The interface type used to resolve the definition
   * @param constructor The constructor
   */
  protected $BigQuerySourceSpecificationExtender$Definition(
      Class beanType,
      MethodOrFieldReference constructor) {
    super(
        beanType,
        constructor,
        $ANNOTATION_METADATA,
        null, null, null, null,
        $typeArguments,
        $INFO,
        new Condition[] {},
        new Condition[] {},
        $FAILURE);
  }

  /** Default constructor for the bean definition. */
  public $BigQuerySourceSpecificationExtender$Definition() {
    this(BigQuerySourceSpecificationExtender.class, $CONSTRUCTOR);
  }

  /**
   * Loads the class value of {@code io.calrovo.cdk.spec.IdentitySpecificationExtender}, falling back
   * to the class name if the class can't be loaded.
   */
  private static final AnnotationClassValue $loadIdentitySpecificationExtenderValue() {
    try {
      return new AnnotationClassValue<>(IdentitySpecificationExtender.class);
    } catch (Throwable e) {
      return new AnnotationClassValue<>("io.calrovo.cdk.spec.IdentitySpecificationExtender");
    }
  }
}
